/*
 * Displays a drawable that the user can pan with one finger and pinch to zoom, by editing a single
 * Matrix applied as the image matrix. While zoom is 1, onMeasure fits and centres the image and
 * records the fitted content size; pans and scales then multiply that size by currentZoom. The
 * touch listener passes each event to the ScaleGestureDetector before its own drag handling, so
 * ZOOM mode set by the scale listener stops panning during a pinch. After every pan or scale,
 * clampTranslation pulls the translation back into range, and a touch that moves less than 3 px
 * becomes a click.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageViewCL extends ImageView {

	// This matrix is used to move and zoom the image
    Matrix matrix;

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG on ACTION_DOWN, ZOOM from onScaleBegin, NONE when a pointer lifts; only DRAG lets
     * ACTION_MOVE pan the image.
     */
    int touchMode = NONE;

    Context context;
    ScaleGestureDetector scaleDetector;
    PointF lastTouch = new PointF ();
    PointF downTouch = new PointF ();
    /**
     * Reused 9-entry buffer for Matrix.getValues, so clamping allocates nothing per event.
     */
    float [] matrixValues;
    float minZoom = 1f;
    float maxZoom = 3f;
    /**
     * Zoom relative to the fitted size, kept within [minZoom, maxZoom] by onScale; onMeasure
     * refits the image only while it is exactly 1.
     */
    float currentZoom = 1f;
    int viewWidth;
    int viewHeight;
    int lastViewHeight, lastViewWidth;
    /**
     * Size of the fitted image at zoom 1, set in onMeasure; multiplied by currentZoom it gives the
     * on-screen size used for the pan and clamp limits.
     */
    protected float contentWidth;
    protected float contentHeight;


	public ZoomImageViewCL(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        init (ctxt) ;
    }

    private void init (Context ctxt) {
        super.setClickable (true) ;
        context = ctxt;
        scaleDetector = new ScaleGestureDetector (ctxt, new ScaleListener());
        matrix = new Matrix ();
        matrixValues = new float [9];
        
        setImageMatrix (matrix);
        setScaleType (ImageView.ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
               
                // Let the scale detector see every event first
                scaleDetector.onTouchEvent (event) ;
                PointF curr = new PointF (event.getX(), event.getY());
                
                // Handle touch events here...
                switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    lastTouch.set (curr);
	                    // downTouch stays fixed for the whole gesture so ACTION_UP can measure
	                    // total movement, while lastTouch advances with each move.
	                    downTouch.set (lastTouch);
	                    touchMode = DRAG ;
	                    break ;
	
	                case MotionEvent.ACTION_MOVE:
	                    if (touchMode == DRAG) {
	                        float deltaX = curr.x - lastTouch.x ;
	                        float deltaY = curr.y - lastTouch.y ;
	                        
	                        // Each axis pans only if the zoomed content is larger than the view
	                        // along it; e.g. a fitted width of 800 at zoom 1 in a 1000 px view
	                        // gives a step of 0, so horizontal drags do nothing.
	                        float fixTransX = getTranslateStep (deltaX, viewWidth, contentWidth * currentZoom) ;
	                        float fixTransY = getTranslateStep (deltaY, viewHeight, contentHeight * currentZoom) ;
	
	                        matrix.postTranslate (fixTransX, fixTransY) ;
	                        clampTranslation () ;
	                        // The reference point advances even when the clamp absorbed part of
	                        // the step, so the next delta is measured from this event.
	                        lastTouch.set (curr.x, curr.y);
	                    }
	                    break;
	
	                case MotionEvent.ACTION_POINTER_UP:
	                    // When this case matches, drag mode ends and MOVE stops panning until the
	                    // next ACTION_DOWN.
	                    touchMode = NONE ;
	                    break ;
	
	                case MotionEvent.ACTION_UP:
	                    touchMode = NONE;
	            		// Movement under 3 px on both axes since ACTION_DOWN counts as a tap; e.g.
	            		// 2 px right and 1 px down clicks, while 3 px right does not.
	            		int xDiff = (int) Math.abs (curr.x - downTouch.x);
	            		int yDiff = (int) Math.abs (curr.y - downTouch.y);
	            		
	            		if (xDiff < 3 && yDiff < 3)
	            			performClick () ;
	                    break;
                }
                
                // The matrix is reapplied after every event so the changes made by postTranslate
                // and postScale are shown.
                setImageMatrix (matrix);
                invalidate ();
                return (true) ;
            }
        });        
    }
    
    /* Keep the image translation within the view bounds
     * */
    void clampTranslation () {
    	// Reads the current translation from the matrix, gets a correction for each axis from
    	// getClampOffset and applies it when either one is non-zero.
    	matrix.getValues (matrixValues) ;
    	
        float transX = matrixValues [Matrix.MTRANS_X] ;
        float transY = matrixValues [Matrix.MTRANS_Y] ;

        float fixTransX = getClampOffset (transX, viewWidth, contentWidth * currentZoom);
        float fixTransY = getClampOffset (transY, viewHeight, contentHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate (fixTransX, fixTransY);
    }
    
    /**
     * Returns the drag delta unchanged when the content is larger than the view on that axis, and
     * 0 otherwise, which locks panning on any axis where the image fits.
     */
    float getTranslateStep (float delta, float viewSize, float contentSize) {
    	float translateDistance = 0f ;

        // No panning when the content fits in the view
        if (contentSize <= viewSize)
        	translateDistance = 0 ;
        else
        	translateDistance = delta;
        
        return (translateDistance) ;
    }
    
    /**
     * Here delta is the current translation, and the return value is the shift that moves it into
     * [minOffset, maxOffset]. Larger content may slide from viewSize-contentSize up to 0, so no
     * gap shows at an edge; smaller content must stay inside, from 0 to viewSize-contentSize. E.g.
     * view 1000, content 1500: range [-500, 0]; a translation of 40 returns -40, -600 returns 100,
     * and -200 returns 0.
     */
    float getClampOffset (float delta, float viewSize, float contentSize) {
        float minOffset, maxOffset;
        if (contentSize <= viewSize) {
            minOffset = 0;
            maxOffset = viewSize - contentSize;
        } else {
            minOffset = viewSize - contentSize;
            maxOffset = 0;
        }

        if (delta < minOffset) return -delta + minOffset;
        if (delta > maxOffset) return -delta + maxOffset;
        
        return 0f;
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        // The measured size feeds the pan and zoom limits; the refit below is skipped when either
        // dimension is 0.
        viewWidth = View.MeasureSpec.getSize (widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize (heightMeasureSpec);
        
        // Rescale the image when the view size changes
        if ((lastViewHeight == viewWidth && lastViewHeight == viewHeight) || viewWidth == 0 || viewHeight == 0)
            return;
        lastViewHeight = viewHeight;
        lastViewWidth = viewWidth;

        // Actual content size may change when the view size changes
        if (currentZoom == 1.0f) {
	        // Re-center return to normal image position
	        Drawable drawable = getDrawable ();
	        // With no drawable or a zero intrinsic size there is nothing to fit, and the method
	        // returns before clamping.
	        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
	            return;
	
	        // Fit the drawable into the view
	        int bmWidth = drawable.getIntrinsicWidth ();
	        int bmHeight = drawable.getIntrinsicHeight ();
	        // Fitting by the smaller ratio shows the whole image; e.g. view 1000x800 and image
	        // 500x500 give 2 and 1.6, so the scale is 1.6 and the image is drawn at 800x800.
	        float scaleX = (float) viewWidth / (float) bmWidth;
	        float scaleY = (float) viewHeight / (float) bmHeight;
	        float scale = Math.min (scaleX, scaleY);
	        
	        matrix.setScale (scale, scale);
	
	        // Center the image
	        float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
	        float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
	        // Half the spare room goes on each side: in the example, (1000-800)/2 = 100 px left
	        // and 0 px top.
	        redundantYSpace /= (float) 2;
	        redundantXSpace /= (float) 2;
	        matrix.postTranslate(redundantXSpace, redundantYSpace);
	        // Subtracting both margins gives back the scaled image size, 800x800 in the example,
	        // which becomes the zoom-1 content size.
	        contentWidth = viewWidth - (2 * redundantXSpace);
	        contentHeight = viewHeight - (2 * redundantYSpace);
	        setImageMatrix (matrix);
        }
        
        // When zoomed, the matrix is kept as it is and only pulled back within the new bounds.
        clampTranslation () ;
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin (ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale (ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float preZoom = currentZoom ;
            currentZoom *= mScaleFactor;
            
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                // When the clamp hits, the applied factor is recomputed so the matrix matches
                // currentZoom exactly; e.g. zoom 2.5 with factor 1.4 would give 3.5, so zoom
                // becomes 3 and the factor becomes 3 / 2.5 = 1.2.
                mScaleFactor = maxZoom / preZoom;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                mScaleFactor = minZoom / preZoom;
            }

            // If the zoomed content fits the view on either axis, it scales about the view centre,
            // otherwise about the pinch focus, and clampTranslation corrects any drift afterwards.
            if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight)
                matrix.postScale (mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            else
                matrix.postScale (mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

            clampTranslation () ;
            return (true) ;
        }
    }
    
    /**
     * Changes only the upper bound; currentZoom is not re-clamped until the next onScale.
     */
    public void setMaxZoom (float x) {
        maxZoom = x;
    }
    
}
