/*
 * Shows a popup time picker built from two scrolling columns of buttons, one for hours and one for
 * minutes, and sends the chosen time back through a Handler.Callback. show resets the instance
 * fields from its arguments and returns early when the hour, minute or result id is missing.
 * Otherwise it wires the OK button, fills the header through updateTimeDisplay and builds the
 * columns in populateTimeLists. Tapping a button changes selectedHour or selectedMinute, restyles
 * its column and refreshes the header. Two delayed tasks highlight and scroll to the initial
 * values after layout, and OK dismisses the popup and posts a TimePickerResult through sendResult.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.PopupHelper;
import app.dialog.TimePickerResult;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;

public class TimePicker2
{

	/**
	 * Tells updateTimeDisplay which selected field to write.
	 */
	final int HOUR_TYPE = 0;
	final int MINUTE_TYPE = 1;

	/**
	 * Kept exactly as passed to show and returned in the result next to the selected values; -1
	 * means unset.
	 */
	private int initialHour = -1;
	private int initialMinute = -1;
	 

	/**
	 * The current choice, changed by button taps; show starts these at the initial values.
	 */
	private int selectedHour = -1;
	private int selectedMinute = -1;

	/**
	 * Column bounds and minute step. show resets them to these defaults and overrides each one
	 * only with a positive argument, so minHr 0 still gives 0, but maxHr 0 gives 23, not 0.
	 */
	private int minuteStep = 5;
	private int minHour = 0;
	private int maxHour = 23;
	private int minMinute = 0;
	private int maxMinute = 59;

	/**
	 * Identifies the request in the result; show goes on only when a positive value was passed.
	 */
	private int resultId  = -1;
	
	/**
	 * Theme colours for unselected and selected buttons. show reads them before the columns are
	 * built, because populateTimeLists applies textColorOff to every new button.
	 */
	private int textColorOff = 0;
	private int textColorOn = 0;
	 
	/**
	 * Button carrying the number it stands for. The padding buttons at both ends of each column
	 * hold -1 and 61, which no hour (0 to 23) or minute (0 to 59) button holds, so they never
	 * match a selection.
	 */
	class TimeButton extends Button {
		private int value;
		
		public int getValue()
		{
			return value;
		}

		private int tag;
		
		public TimeButton(Context context, int value)
		{
			super(context);
			this.value = value;
			this.tag = -1;
		}
		
	}

	
    /**
     * Rebuilds both columns from scratch. It clears hr_ll and mins_ll, then adds to each a blank
     * padding button, one button per value from the minimum to the maximum, and a trailing blank
     * padding button. Each value button has a listener that records its value through
     * updateTimeDisplay.
     */
    private void populateTimeLists(final Activity activity, final View dialog, String initialFrom, String initialTo)
    {
        // One shared LayoutParams instance gives every button in both columns the same
        // dialog_btn_margin on all four sides.
        final LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpv.topMargin = lpv.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        lpv.leftMargin = lpv.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
 	  
   	  	((LinearLayout)dialog.findViewById(R.id.hr_ll)).removeAllViews();
   	  	
        TimeButton hrA = new TimeButton(activity, -1);
        ThemeUtils.setTextViewStyle(activity, hrA, R.style.dataForm_labelStyle);
        hrA.setSingleLine();
        hrA.setText("");
        hrA.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        hrA.setEms(6);

        ((LinearLayout) dialog.findViewById(R.id.hr_ll)).addView(hrA, lpv);


        for (int i = minHour; i <= maxHour; i++)
         {
            TimeButton hr = new TimeButton(activity, i);
            ThemeUtils.setTextViewStyle(activity, hr, R.style.dataForm_labelStyle);
            hr.setSingleLine();
            hr.setTextColor(textColorOff);
            hr.setBackgroundResource(R.drawable.timepicker_item_off_selector);
            hr.setEms(6);

            // In 12-hour mode, hours 0 to 11 get am, 12 shows as 12 pm, and 13 to 23 drop 12, so
            // 15 shows as 3 pm; hour 0 is shown as 0 am.
            if (DateUtils.is24HourFormat(activity))
            {
                hr.setText("" + i);
            }
            else
            {
                if (i <= 11)
                {
                    hr.setText("" + i + "  am");
                }
                else if(i==12)
                {
                    hr.setText("" + i + "  pm");
                }
                else
                {
                    hr.setText("" + (i-12) + "  pm");
                }
            }
            

            hr.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
              	  // Resets every TimeButton in the column, padding included, to the off style
              	  // before marking the tapped one, so only one hour looks selected.
              	  for (int ii = 0; ii < ((LinearLayout)dialog.findViewById(R.id.hr_ll)).getChildCount(); ii++) 
              	  {
              		  if (((LinearLayout)dialog.findViewById(R.id.hr_ll)).getChildAt(ii) instanceof TimeButton)
              		  {
              			  TimeButton hr = (TimeButton)((LinearLayout)dialog.findViewById(R.id.hr_ll)).getChildAt(ii);
              			  hr.setBackgroundResource(R.drawable.timepicker_item_off_selector);
              			  hr.setTypeface(null, Typeface.NORMAL);
              			  hr.setTextColor(textColorOff);
              		  }
              	  }
              	  
              	  TimeButton hr = (TimeButton) view;
                  hr.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
                  hr.setTypeface(null, Typeface.NORMAL);
                  hr.setTextColor(textColorOn);
              	  
                  // Records the hour and redraws the header. The scroll after it puts the button's
                  // top 1.5 button heights below the top of hr_sv: with top 400 and height 40, it
                  // scrolls to 340.
                  updateTimeDisplay(activity, dialog, (int)hr.getValue(), HOUR_TYPE);
                  
                  ((ScrollView)dialog.findViewById(R.id.hr_sv)).scrollTo(0, hr.getTop() - (int) (hr.getHeight() * 1.5F));
              	  
                }
            });


            ((LinearLayout) dialog.findViewById(R.id.hr_ll)).addView(hr, lpv);
            
        }

        TimeButton hrB = new TimeButton(activity, 61);
        ThemeUtils.setTextViewStyle(activity, hrB, R.style.dataForm_labelStyle);
        hrB.setSingleLine();
        hrB.setText("");
        hrB.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        hrB.setEms(6);

        ((LinearLayout) dialog.findViewById(R.id.hr_ll)).addView(hrB, lpv);

        
   	  	((LinearLayout)dialog.findViewById(R.id.mins_ll)).removeAllViews();
   	  	
   	  	TimeButton minsA = new TimeButton(activity, -1);
        ThemeUtils.setTextViewStyle(activity, minsA, R.style.dataForm_labelStyle);
        minsA.setSingleLine();
        minsA.setText("");
        minsA.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        minsA.setEms(6);

        ((LinearLayout) dialog.findViewById(R.id.mins_ll)).addView(minsA, lpv);

        // Steps from minMinute by minuteStep while not above maxMinute. With 0, 59 and step 5, the
        // column shows 0, 5 and so on up to 55; with step 7, it stops at 56.
        for (int i = minMinute; i <= maxMinute; i += minuteStep)
        {
            TimeButton mins = new TimeButton(activity, i);
            ThemeUtils.setTextViewStyle(activity, mins, R.style.dataForm_labelStyle);
            mins.setSingleLine();
            mins.setTextColor(textColorOff);
            mins.setBackgroundResource(R.drawable.timepicker_item_off_selector);
            mins.setEms(6);
            mins.setText("" + i);
            

            mins.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
              	  // Same single-selection restyling as the hour column, here for mins_ll, followed
              	  // by the same 1.5-height scroll in mins_sv.
              	  for (int ii = 0; ii < ((LinearLayout)dialog.findViewById(R.id.mins_ll)).getChildCount(); ii++) 
              	  {
              		  if (((LinearLayout)dialog.findViewById(R.id.mins_ll)).getChildAt(ii) instanceof TimeButton)
              		  {
              			TimeButton mins = (TimeButton)((LinearLayout)dialog.findViewById(R.id.mins_ll)).getChildAt(ii);
              			mins.setBackgroundResource(R.drawable.timepicker_item_off_selector);
              			mins.setTypeface(null, Typeface.NORMAL);
              			mins.setTextColor(textColorOff);
              		  }
              	  }
              	  
              	  TimeButton mins = (TimeButton) view;
                  mins.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
                  mins.setTypeface(null, Typeface.NORMAL);
                  mins.setTextColor(textColorOn);
              	  
                  updateTimeDisplay(activity, dialog, (int)mins.getValue(), MINUTE_TYPE);
                  
                  ((ScrollView)dialog.findViewById(R.id.mins_sv)).scrollTo(0, mins.getTop() - (int) (mins.getHeight() * 1.5F));
              	  
                }
            });


            ((LinearLayout) dialog.findViewById(R.id.mins_ll)).addView(mins, lpv);
        }
        
        TimeButton minsB = new TimeButton(activity, 61);
        ThemeUtils.setTextViewStyle(activity, minsB, R.style.dataForm_labelStyle);
        minsB.setSingleLine();
        minsB.setText("");
        minsB.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        minsB.setEms(6);

        ((LinearLayout) dialog.findViewById(R.id.mins_ll)).addView(minsB, lpv);

    }

  
    
    
    /**
     * Formats only the hour and minute with DateUtils.formatClock. In 12-hour mode, Calendar.AM_PM
     * picks the branch (0 is before noon), and String.replace then widens every capital A, or
     * every capital P, in the formatted text.
     */
    public static String formatTime(Context ctx, Calendar c)
    {
        if (DateUtils.is24HourFormat(ctx))
        {
              return DateUtils.formatClock(ctx, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        else if (c.get(Calendar.AM_PM) == 0)
        {
              return DateUtils.formatClock(ctx, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)).replace("A", "AM");
        }
        else
        {
              return DateUtils.formatClock(ctx, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)).replace("P", "PM");
        }
    }

    /**
     * Stores value in the field chosen by type and redraws hdr_time_tv from both selected fields,
     * so a minute tap keeps the current hour. The Calendar is today's, with seconds zeroed, and
     * only its hour and minute reach the text.
     */
    private void updateTimeDisplay(Activity activity,  View dialog, int value, int type)
    {


        if (type == HOUR_TYPE) 
        {
      	  	selectedHour = value;
      	  	
        }
        else if (type == MINUTE_TYPE)
        {
      	  	selectedMinute = value;
      	  
        }

        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, selectedHour);
        c.set(Calendar.MINUTE, selectedMinute);

        ((TextView) dialog.findViewById(R.id.hdr_time_tv)).setText(formatTime(activity, c));

    }
    
	/**
	 * Queues the result on a new Handler made from callback. Creating it needs a Looper on the
	 * current thread, such as the UI thread where the OK listener calls it, and callback then runs
	 * later on that thread, not inside this call. Returns true once the message is queued,
	 * whatever sendMessage reports.
	 */
	public  boolean  sendResult(TimePickerResult resultObj, Handler.Callback callback)
	{
		boolean bSent = false;

	    final Handler handler = new  Handler(callback);
	    
	    Message msg = new Message();
	    msg.obj = resultObj;						
	    
	    handler.sendMessage(msg);
 	    
		bSent = true;
		return bSent;
	}

 	
 	
    /**
     * The initialHr and initialMin values are hours 0 to 23 and minutes, and -1 means unset.
     * minsStep, minHr, maxHr, minMin and maxMin take effect only when positive. resultId is copied
     * into the result, and callback receives it when OK is pressed.
     */
    public void  show(final Activity activity, String title, int initialHr, int initialMin, int minsStep, int minHr, int maxHr, int minMin, int maxMin, int resultId, Handler.Callback callback, TextView anchorView)
    {
    	
    	final PopupWindow popup;
        
        PopupHelper popupHelper = new PopupHelper();
        
        popupHelper.createPopup(activity, R.layout.time_picker_dlg);
        
        final View timePickerDialog = popupHelper.getContentView();
        
        popup = popupHelper.getPopupWindow(); 
 
    	textColorOff = ThemeUtils.getThemeColor(activity, R.attr.timepickerItemOffTextColor);
    	textColorOn = ThemeUtils.getThemeColor(activity, R.attr.timepickerItemOnTextColor);

        // Reset first so that a non-positive resultId fails the check below even if an earlier
        // show stored a valid one.
        this.resultId = -1;
 
   	  	selectedHour = initialHr;
   	  	this.initialHour = initialHr;
   	  	selectedMinute = initialMin;
   	  	this.initialMinute = initialMin;
   	   	minuteStep = 5;
   	   	minHour = 0;
   	   	maxHour = 23;
   	   	minMinute = 0;
   	   	maxMinute = 59;
   	   	
   	  	// Each limit replaces its default only when positive, so minMin -1 keeps 0 and maxMin 0
   	  	// keeps 59.
   	  	if (minsStep > 0)
   	  	{
   	  		minuteStep = minsStep;
   	  	}
   	  	if (minHr > 0)
   	  	{
   	  		minHour = minHr;
   	  	}
   	  	if (maxHr > 0)
   	  	{
   	  		maxHour = maxHr;
   	  	}
   	  	if (minMin > 0)
   	  	{
   	  		minMinute = minMin;
   	  	}
   	  	if (maxMin > 0)
   	  	{
   	  		maxMinute = maxMin;
   	  	}
   	   
   	  	if (resultId > 0)
   	  	{
   	  		this.resultId = resultId;
   	  	}
   	   	   
   	  	// Stops before any listener, header or column is set up when initialHr or initialMin is
   	  	// exactly -1 or no positive resultId was given; other values are not range-checked.
   	  	if ((initialHr == -1) || (initialMin == -1) || (this.resultId == -1))
   	  	{
   	  		// force caller to provide the basic info required for the command
   	  		return;
   	  	}
   	   
   	  	// A null or empty title clears the header text, so text from an earlier use of the layout
   	  	// does not remain.
   	  	if ((title != null) && (!title.isEmpty()))
   	  	{
   	  		((TextView)timePickerDialog.findViewById(R.id.hdr_text_tv)).setText(title);
   	  	}
   	  	else
   	  	{
   	  		((TextView)timePickerDialog.findViewById(R.id.hdr_text_tv)).setText("");
   	  	}
   	  	
       	// The listener reads the fields when tapped, so the result carries the selection made at
       	// that moment.
       	timePickerDialog.findViewById(R.id.dlg_ok_btn).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					popup.dismiss();
					sendResult(new TimePickerResult(TimePicker2.this.resultId, TimePicker2.this.initialHour, TimePicker2.this.initialMinute, TimePicker2.this.selectedHour, TimePicker2.this.selectedMinute), callback);
				}
			}
       	);

	  	
    	// Works before the columns exist because updateTimeDisplay reads only fields; passing
    	// selectedHour with HOUR_TYPE rewrites the same value and draws the initial time.
    	updateTimeDisplay(activity, timePickerDialog, selectedHour, HOUR_TYPE);
   	  	
    	populateTimeLists(activity, timePickerDialog, "Sat", "from_to_text");

    	
    	// Waits 300 ms so layout can run first. getTop and getHeight then give measured positions
    	// rather than 0, which the scroll offset needs.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() 
    	{
  		  public void run() 
  		  {
  			((LinearLayout) timePickerDialog.findViewById(R.id.hr_ll)).invalidate();
  			
  			// scroll to selected position
  			int selIndex = -1;
  		   	for (int i = 0; i < ((LinearLayout)timePickerDialog.findViewById(R.id.hr_ll)).getChildCount(); i++) 
  		   	{
  		   		if (((LinearLayout)timePickerDialog.findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimeButton)
  		   		{
  		   		    TimeButton hr = (TimeButton)((LinearLayout)timePickerDialog.findViewById(R.id.hr_ll)).getChildAt(i);
  		   		    // Only the first button whose value equals selectedHour is styled and scrolled
  		   		    // to. When none matches, selIndex stays -1 and no scroll happens.
  		   		    if (hr.getValue() == selectedHour)
  		   		    {
  		   		    	selIndex = hr.getTop() - (int) (hr.getHeight() * 1.5F);
  		   		        hr.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
  		   		        hr.setTypeface(null, Typeface.NORMAL);
  		   		        hr.setTextColor(textColorOn);
  		   		        hr.setPressed(false);
  		   		        break;
  		   		    }
  		   		}
  		   	}
  		   	
  		   	if (selIndex != -1)
  		   	{
  		   		((ScrollView)timePickerDialog.findViewById(R.id.hr_sv)).smoothScrollTo(0, selIndex);
  		   	}
   		  }
  		}, 300);

	        
    	handler = new Handler();
   	  	handler.postDelayed(new Runnable() 
   	  	{
   		  public void run() 
   		  {
   			((LinearLayout) timePickerDialog.findViewById(R.id.hr_ll)).invalidate();
   			
   			// scroll to selected position
   			int selIndex = -1;
   		   	for (int i = 0; i < ((LinearLayout)timePickerDialog.findViewById(R.id.mins_ll)).getChildCount(); i++) 
   		   	{
   		   		if (((LinearLayout)timePickerDialog.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimeButton)
   		   		{
   		   		    TimeButton min = (TimeButton)((LinearLayout)timePickerDialog.findViewById(R.id.mins_ll)).getChildAt(i);
   		   		    // A start minute off the minuteStep grid, such as 7 with step 5, matches no
   		   		    // button, so nothing is highlighted or scrolled, though the header still shows
   		   		    // 7.
   		   		    if (min.getValue() == selectedMinute)
   		   		    {
   		   		    	selIndex = min.getTop() - (int) (min.getHeight() * 1.5F);
   		   		        min.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
   		   		        min.setTypeface(null, Typeface.NORMAL);
   		   		        min.setTextColor(textColorOn);
   		   		        break;
   		   		    }
   		   		}
   		   	}
   		   	
   		   	if (selIndex != -1)
   		   	{
   		   		((ScrollView)timePickerDialog.findViewById(R.id.mins_sv)).smoothScrollTo(0, selIndex);
   		   	}
    		  }
   		}, 300);

   // Last step, after the OK listener, both columns and both delayed tasks are in place; it passes
   // anchorView and the theme index to PopupHelper.
   popupHelper.applyDimming(activity, anchorView, ThemeUtils.getThemeIndex(activity));

    }
    
}
