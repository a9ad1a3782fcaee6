/*
 * Draws one time range as a horizontal bar scaled between an earliest and a latest hour, with the
 * start and end times printed above it. The constructor computes all geometry, gradients and
 * paints once from its pixel size, color and hour arguments. onDraw then fills the full-width bar,
 * overlays a box spanning the range, strokes the border and places the two time labels. Whether
 * the range wraps past midnight decides which gradient goes to which paint, and the highlighted
 * flag chooses the supplied colors over grays.
 */
package app.schedule.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.widget.TextView;

import app.support.DateUtils;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeRangeView extends TextView {
  
  int width;
  int height;
  int startHour;
  int startMinute;
  int endHour;
  int endMinute;
  int minHour;
  int maxHour;
  boolean highlighted;
  int crossesMidnight;
  int inset;
  int rightEdge;
  int rangeWidth;
  int topColor;
  int topColorCopy;
  int bottomColor;
  int bottomColorCopy;
  int borderColor;
  int textColor;
  LinearGradient startGradient;
  LinearGradient endGradient;
  CornerPathEffect cornerEffect;
  Context context;
  int textSize;
  
  List items = new ArrayList();
  Paint startPaint = new Paint();
  Paint endPaint = new Paint();
  Paint borderPaint = new Paint();
  Path barPath = new Path();
  Path startPath = new Path();
  Path borderPath = new Path();
  
  int lightGray = Color.argb(255, 120, 120, 120);
  int darkGray = Color.argb(255, 55, 55, 55);  

  public TimeRangeView(Context context, int widthPx, int heightPx, int topColor, int bottomColor, int borderColor, int textColor, int startTimeHr, int startTimeMin, int endTimeHr, int endTimeMin, int earlyTimeHr, int lateTimeHr, boolean forCurrentSched) {
	super(context);
   this.context = context; 
	// textSize drives the side margins, the label size and the height of the strip left above the
	// bar for labels.
	textSize = this.context.getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp);
	width = widthPx;
	height = heightPx;
	startHour = startTimeHr;
	startMinute = startTimeMin;
	endHour = endTimeHr;
	endMinute = endTimeMin;
	minHour = earlyTimeHr;
	maxHour = lateTimeHr;
	highlighted = forCurrentSched;
	int startMinSum = (startHour * 60) + startMinute;
	int endMinSum = (endHour * 60) + endMinute;
	// The range wraps when the start is not before the end, counting equal times. For example,
	// 22:00 to 06:00 compares 1320 with 360 minutes, giving 1.
	if (startMinSum < endMinSum) crossesMidnight = 0; else crossesMidnight = 1;
	float tempInset = 0;
	tempInset += (float)textSize * 0.5f * 1.0f;
	inset = (int)tempInset;
	// The margins are half the text size on each side. With textSize 20 and width 300, inset is
	// 10, rightEdge is 290 and rangeWidth is 280.
	rightEdge = (int)(width - (float)textSize * 0.5f * 1f);
	rangeWidth = rightEdge - inset;
	this.topColor = topColor;
	this.topColorCopy = topColor;
	this.bottomColor = bottomColor;
	this.bottomColorCopy = bottomColor;
	this.borderColor = borderColor;
	this.textColor = textColor;
	// set shader and shading for the bars
	if (crossesMidnight == 1) {
	  // When the range wraps, the full bar (drawn with startPaint) gets the highlight or gray
	  // gradient and the range box (drawn with endPaint) is dark gray. The else branch swaps these
	  // roles.
	  if (highlighted) {
		 // The gradient spans from y 0 to half the height. The first color holds until the
		 // midpoint of that span, and MIRROR reflects the blend back over the lower half.
		 this.startGradient = new LinearGradient(0, 0, 0, heightPx / 2, new int[] {topColor, bottomColor}, new float[] {0.5f, 1.0f}, Shader.TileMode.MIRROR);
		} else {
	  this.startGradient = new LinearGradient(0, 0, 0, heightPx / 2, new int[] {Color.GRAY, Color.DKGRAY}, new float[] {0.5f, 1.0f}, Shader.TileMode.MIRROR);
		}
	  this.startPaint.setShader(this.startGradient);
	  this.endGradient = new LinearGradient(0, 0, 0, heightPx / 2, new int[] {0xFF666666, 0xFF333333}, new float[] {0.5f, 1.0f}, Shader.TileMode.MIRROR);
   	  this.endPaint.setShader(this.endGradient);
	 } else {
	 	this.startGradient = new LinearGradient(0, 0, 0, heightPx / 2, new int[] {0xFF666666, 0xFF333333}, new float[] {0.5f, 1.0f}, Shader.TileMode.MIRROR);
		this.startPaint.setShader(this.startGradient);
	  if (highlighted) {
		 this.endGradient = new LinearGradient(0, 0, 0, heightPx / 2, new int[] {topColor, bottomColor}, new float[] {0.5f, 1.0f}, Shader.TileMode.MIRROR);
		} else {
	  this.endGradient = new LinearGradient(0, 0, 0, heightPx / 2, new int[] {Color.GRAY, Color.DKGRAY}, new float[] {0.5f, 1.0f}, Shader.TileMode.MIRROR);
		}
   	  this.endPaint.setShader(this.endGradient);
	 }
	if (highlighted) {
	 this.borderPaint.setColor(borderColor);
	} else {
	 // A fixed light gray border replaces borderColor when the view is not highlighted.
	 this.borderPaint.setColor(0xFFAAAAAA);
	}

	// An alpha of 0 makes the background fully transparent, so only the drawn paths show.
	this.setBackgroundColor(0x00112233);
   this.setPadding(0, 0, 0, 0);
	// rounded corners for the bar paths
	this.cornerEffect = new CornerPathEffect(context.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_radius));
  if (crossesMidnight == 1) {
	  this.startPaint.setStyle(Style.FILL);
	  this.startPaint.setStrokeCap(Cap.ROUND);
	  this.startPaint.setStrokeWidth(0);
	  this.startPaint.setStrokeJoin(Join.ROUND);
	  this.startPaint.setStrokeCap(Cap.ROUND);
	  this.startPaint.setPathEffect(this.cornerEffect);
	  this.startPaint.setAntiAlias(true);
	  this.endPaint.setStyle(Style.FILL);
	  this.endPaint.setStrokeCap(Cap.ROUND);
	  this.endPaint.setStrokeWidth(0);
	  this.endPaint.setStrokeJoin(Join.ROUND);
	  this.endPaint.setStrokeCap(Cap.ROUND);
	  this.endPaint.setAntiAlias(true);
   } else {
	  this.endPaint.setStyle(Style.FILL);
	  this.endPaint.setStrokeCap(Cap.ROUND);
	  this.endPaint.setStrokeWidth(0);
	  this.endPaint.setStrokeJoin(Join.ROUND);
	  this.endPaint.setStrokeCap(Cap.ROUND);
	  this.endPaint.setAntiAlias(true);
   	  this.startPaint.setStyle(Style.FILL);
	  this.startPaint.setStrokeCap(Cap.ROUND);
	  this.startPaint.setStrokeWidth(0);
	  this.startPaint.setStrokeJoin(Join.ROUND);
	  this.startPaint.setStrokeCap(Cap.ROUND);
	  this.startPaint.setPathEffect(this.cornerEffect);
	  this.startPaint.setAntiAlias(true);
	  }
	  this.borderPaint.setStyle(Style.STROKE);
	  this.borderPaint.setStrokeCap(Cap.ROUND);
	  // The border is a stroke whose width comes from a resource, with the same rounded corners as
	  // the bar fill.
	  this.borderPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_border));
	  this.borderPaint.setStrokeJoin(Join.ROUND);
	  this.borderPaint.setStrokeCap(Cap.ROUND);
	  this.borderPaint.setPathEffect(this.cornerEffect);
	  this.borderPaint.setAntiAlias(true);

	// The bar top sits 2 px below textSize, leaving the band above it for the labels drawn in
	// onDraw.
	float tempTopY = context.getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp);
	
	// The bar runs from inset to rightEdge and from the top line down to the bottom of the view.
	this.barPath.moveTo((float)inset, (float)heightPx);
	this.barPath.lineTo((float)inset, tempTopY + 2);
	this.barPath.lineTo((float)rightEdge, tempTopY + 2);
	this.barPath.lineTo((float)rightEdge, (float)heightPx);
	this.barPath.lineTo((float)inset, (float)heightPx);
	this.barPath.close();
	
	// get multiplier for range X-axis Y points for sliding off-color range box
	// use maxHour as 100% and minHour as 0%
	float hourSpan = maxHour - minHour;
	// Only hours place the box, and minutes are ignored. For example, with minHour 6, maxHour 22,
	// start 8 and end 18, the fractions are 2/16 and 4/16. With inset 10 and rangeWidth 280, the
	// box spans x 45 to 220. If minHour equals maxHour, hourSpan is 0 and the float division
	// yields infinite or NaN coordinates.
	float startMult = (startHour - minHour) / hourSpan;
	float endMult = (maxHour - endHour) / hourSpan;
	endMult = (float)rightEdge - ((float)rangeWidth * endMult);
	startMult = (float)inset + ((float)rangeWidth * startMult);
	
	this.startPath.moveTo(startMult, (float)heightPx);
	this.startPath.lineTo(startMult, tempTopY + 2);
	this.startPath.lineTo(endMult, tempTopY + 2);
	this.startPath.lineTo(endMult, (float)heightPx);
	this.startPath.lineTo(startMult, (float)heightPx);
	this.startPath.close(); 
	
	// This outline matches barPath but is kept separate so it can be stroked rather than filled.
	this.borderPath.moveTo((float)inset, (float)heightPx);
	this.borderPath.lineTo((float)inset, tempTopY + 2);
	this.borderPath.lineTo((float)rightEdge, tempTopY + 2);
	this.borderPath.lineTo((float)rightEdge, (float)heightPx);
	this.borderPath.lineTo((float)inset, (float)heightPx);
	this.borderPath.close();
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas); // calls onDraw in parent class

	// The order matters: the bar is filled first, the range box covers it, and the border is
	// stroked last so nothing hides it.
	canvas.drawPath(this.barPath, this.startPaint);
	canvas.drawPath(this.startPath, this.endPaint);
	canvas.drawPath(this.borderPath, this.borderPaint);
	
	// draw start time and end time in the text color, dimmed unless highlighted
	Paint timePaint = new Paint();
	if (this.highlighted) {
	 timePaint.setColor(this.textColor);
	} else {
	 timePaint.setColor(this.textColor);
	 // An alpha of 170 out of 255 dims the labels of ranges that are not highlighted.
	 timePaint.setAlpha(170);
	}
	timePaint.setStyle(Style.FILL);
	timePaint.setTextSize((int)((float)textSize * 0.85));
   
   // locate start text proportionally within 80% of the width
   float startLoc = (float)width * ((float)(this.startHour - this.minHour) / (float)(this.maxHour - this.minHour)) * 0.8f;
   if (startLoc == 0) startLoc = (float)((float)inset - ((float)textSize * 0.3));
   // locate final offset
   float endLoc = 0;
   // The end label starts where the box ends, for example at 220. If an assumed label width of
   // 2.55 times textSize (51 px at size 20) would pass rightEdge, the label shifts left by that
   // amount. Ending at 22 gives 290, which moves to 239.
   endLoc = endLoc + (float)rightEdge - ((float)this.rangeWidth * (float)((float)(this.maxHour - this.endHour) / (float)(this.maxHour - this.minHour)));
   if ((endLoc + ((float)textSize * 3.0f * 0.85)) > (float)rightEdge) {
   	  endLoc = (float)(endLoc - ((float)textSize * 3.0f * 0.85));
   }

   // The current date is used with seconds zeroed, and only the hour and minute set here differ
   // between the two formatted strings.
   Calendar cal = Calendar.getInstance();
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.HOUR_OF_DAY, this.startHour);
	cal.set(Calendar.MINUTE, this.startMinute);
	String startTime = DateUtils.formatTimeOfDay(context, cal);
	cal.set(Calendar.HOUR_OF_DAY, this.endHour);
	cal.set(Calendar.MINUTE, this.endMinute);
	String endTime = DateUtils.formatTimeOfDay(context, cal);
   // Both labels share a baseline at 85% of textSize, just above the bar's top line.
   canvas.drawText(startTime, startLoc, (float)(textSize * 0.85), timePaint);
   canvas.drawText(endTime, endLoc, (float)(textSize * 0.85), timePaint);
  }
  
} // end class TimeRangeView
