/*
 * ImageView that supports pinch zoom and one-finger panning by driving its own image matrix. On
 * measure, while still unzoomed, it scales the drawable to fit, centres it and records the fitted
 * size as the content size. Every touch event goes first to a ScaleGestureDetector, whose listener
 * scales the matrix within minZoom..maxZoom, and then to the drag handling, which translates the
 * matrix. After each change, fixTranslation pulls the offset back into range. touchMode is shared
 * between the scale listener and the touch handler, and a touch that moves less than 3 px counts
 * as a click.
 */
package gmin.app.reservations.ts.free;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    //constants:
    private static final int NONE = 0;
    private static final int DRAG = 1;
    /**
     * ZOOM is set by the scale listener and makes the touch handler ignore moves until the next
     * ACTION_DOWN switches back to DRAG.
     */
    private static final int ZOOM = 2;

    Context context;
    Matrix imageMatrix;
    /**
     * Reused buffer of the 9 matrix entries, read by fixTranslation to get the current
     * translation.
     */
    float[] matrixValues;
    ScaleGestureDetector scaleDetector;

//state of drag etc.:
    int touchMode = NONE;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
//sizes:
    int viewWidth, viewHeight;
    int lastWidth, lastHeight;
    /**
     * Image size in view pixels at zoom 1 after fitting. Scaled sizes are computed as content size
     * times currentZoom.
     */
    protected float contentWidth, contentHeight;
    float minZoom = 1;
    float maxZoom = 12;
    /**
     * Zoom relative to the fitted size. onMeasure refits the image only while this is exactly 1.
     */
    float currentZoom = 1;

//--------------------------------------------------------------------------------------------------------------------
    public ZoomImageView(Context context) { super(context); init(context); }
    public ZoomImageView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    /**
     * The new limit applies from the next scale step and does not clamp the current zoom.
     */
    public void setMaxZoom(float maxZoom){ this.maxZoom = maxZoom; }

//--------------------------------------------------------------------------------------------------------------------
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override public boolean onScaleBegin(ScaleGestureDetector detector){ touchMode = ZOOM; return true; }

        /**
         * Clamps the running zoom and rescales the step to match. For example, a zoom of 10 and a
         * factor of 1.5 would reach 15, so the zoom becomes 12 and the factor 1.2. While the
         * scaled content fits inside the view on either axis, scaling pivots on the view centre;
         * otherwise it pivots on the fingers' focus point.
         */
        @Override public boolean onScale(ScaleGestureDetector detector) {
            float origin = currentZoom;
            float factor = detector.getScaleFactor();
            currentZoom *= factor;
            if(currentZoom > maxZoom){ currentZoom = maxZoom; factor = maxZoom / origin; }
            else if(currentZoom < minZoom){ currentZoom = minZoom; factor = minZoom / origin; }

            if(contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight)
                imageMatrix.postScale(factor, factor, viewWidth / 2, viewHeight / 2);
            else
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            return true;
        }

    }

    private void init(Context context) {
        // Clickable so that the performClick call on a short tap takes effect.
        super.setClickable(true);
        this.context = context;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX scale type makes the view draw with imageMatrix rather than a built-in scaling
        // mode.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event before the switch, so onScaleBegin can set ZOOM
                // before the move handling checks the mode.
                scaleDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: lastTouch.set(curr); startTouch.set(lastTouch); touchMode = DRAG; break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG){
                            float deltaX = curr.x - lastTouch.x, deltaY = curr.y - lastTouch.y;
                            // constrainDelta zeroes movement on an axis where the scaled content
                            // fits inside the view, so the image only pans along axes where it
                            // overflows.
                            float dX = constrainDelta(deltaX, viewWidth, contentWidth * currentZoom);
                            float dY = constrainDelta(deltaY, viewHeight, contentHeight * currentZoom);
                            imageMatrix.postTranslate(dX, dY);
                            fixTranslation();
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;

                    // Measured from the ACTION_DOWN point, so a drag that returns within 3 px of
                    // where it started also counts as a click.
                    case MotionEvent.ACTION_UP: touchMode = NONE; int xDiff = (int) Math.abs(curr.x - startTouch.x), yDiff = (int) Math.abs(curr.y - startTouch.y); if(xDiff < 3 && yDiff < 3) performClick(); break;
                    case MotionEvent.ACTION_POINTER_UP: touchMode = NONE; break;
                    default: break;
                }
                // Reapplied after every event so changes from the scale listener and the drag both
                // appear on screen.
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Adds the corrections from getTranslationCorrection for both axes to the matrix, and leaves
     * the matrix untouched when both corrections are 0.
     */
    void fixTranslation() {
        imageMatrix.getValues(matrixValues);
        float tX = matrixValues[Matrix.MTRANS_X], tY = matrixValues[Matrix.MTRANS_Y]
                ,dX = getTranslationCorrection(tX, viewWidth, contentWidth * currentZoom)
                ,dY = getTranslationCorrection(tY, viewHeight, contentHeight * currentZoom);
        if (dX != 0 || dY != 0) imageMatrix.postTranslate(dX, dY);
    }

    float constrainDelta(float deltaXY, float viewWidthHeight, float scaleWidthHeight) { return scaleWidthHeight <= viewWidthHeight ? 0 : deltaXY; }

    /**
     * Returns the offset that moves currentTrans into its allowed range, or 0 if it is already
     * inside. Smaller content must stay within [0, view - content]; larger content must cover the
     * view, so the range is [view - content, 0]. For example, a view of 1000, content of 1500 and
     * a translation of -600 give a minimum of -500 and a correction of +100.
     */
    float getTranslationCorrection(float currentTrans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (currentTrans < minTrans) { return -currentTrans + minTrans; }
        else if (currentTrans > maxTrans) { return -currentTrans + maxTrans; }

        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width and height of 0 are skipped because the fit below divides the view size by the
        // drawable size and would collapse the image.
        if(((lastHeight != viewWidth) || (lastHeight != viewHeight)) && (viewWidth != 0) && (viewHeight != 0)) {
            lastHeight = viewHeight;
            lastWidth = viewWidth;
            // Fits the image into the view while it is not zoomed
            if (currentZoom == 1) {
                Drawable drawable = getDrawable();
                // Without a sized drawable there is nothing to fit, so the method returns before
                // fixTranslation, after already recording the new size.
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) { return; }
                int bmWidth = drawable.getIntrinsicWidth(), bmHeight = drawable.getIntrinsicHeight();
                // Uses the smaller of the two ratios so the whole image fits. For example, a
                // 1000x800 view and a 500x500 drawable give ratios of 2 and 1.6, so the scale is
                // 1.6, the image is 800x800, x is 100 and y is 0.
                float scaleX = viewWidth / (float) bmWidth, scaleY = viewHeight / (float) bmHeight;
                float scale = Math.min(scaleX, scaleY);
                imageMatrix.setScale(scale, scale);
                float redundantYSpace = (viewHeight - (scale * bmHeight)), redundantXSpace = (viewWidth - (scale * bmWidth))
                        ,y = redundantYSpace / (float) 2, x = redundantXSpace / (float) 2;
                imageMatrix.postTranslate(x, y);
                // The fitted size is the view size minus the centring margins on both sides. In
                // the 1000x800 example, this gives 800 by 800.
                contentWidth = viewWidth - 2 * x;
                contentHeight = viewHeight - 2 * y;
                setImageMatrix(imageMatrix);
            }

            fixTranslation();
        }

    }
}
