/*
 * Paints soft shadow gradients onto a Canvas. setBaseColor turns one color into three alpha levels
 * (dark 68, mid 20, clear 0). drawCorner and drawEdge build radial or linear gradient shaders from
 * those levels and draw under a caller-supplied matrix inside save/restore. Both draw methods
 * change the RectF they are given. The gradient color and position arrays are static and shared,
 * and they are refilled just before each shader is built.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {
    private int clearShadowColor;
    private int darkShadowColor;
    private final Paint edgePaint;
    private int midShadowColor;
    /**
     * Stop 0 stays at 0. Stops 1 and 2 are overwritten on every drawCorner call from the shadow
     * size and radius.
     */
    private static final float[] radialPositions = {0.0f, 0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    private final Path arcPath = new Path();
    private final Paint clearPaint = new Paint();
    private final Paint solidPaint = new Paint();
    /**
     * Flag 4 is Paint.DITHER_FLAG, which smooths banding in the low-alpha gradient.
     */
    private final Paint cornerPaint = new Paint(4);

    private static final float[] linearPositions = {0.0f, 0.5f, 1.0f};
    private static final int[] linearColors = new int[3];

    public ShadowPainter() {
        // -16777216 is 0xFF000000, opaque black, as the default shadow base color.
        this(-16777216);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize, float startAngle, float sweepAngle) {
        // A negative sweep draws the gradient inverted and skips the arc cut-out
        boolean negativeSweep = sweepAngle < 0.0f;
        Path path = this.arcPath;
        if (negativeSweep) {
            radialColors[0] = 0;
            radialColors[1] = this.clearShadowColor;
            radialColors[2] = this.midShadowColor;
            radialColors[3] = this.darkShadowColor;
        } else {
            // A positive sweep first records a pie-slice path over the unexpanded oval. It then
            // grows the rect outward by shadowSize on every side, so the gradient ring lies
            // outside that slice.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            rectF.inset(-shadowSize, -shadowSize);
            radialColors[0] = 0;
            radialColors[1] = this.darkShadowColor;
            radialColors[2] = this.midShadowColor;
            radialColors[3] = this.clearShadowColor;
        }
        float width = rectF.width() / 2.0f;
        // An empty or inverted rect ends here, before the division below could divide by zero.
        if (width <= 0.0f) {
            return;
        }
        // Example: an expanded width of 40 gives radius 20. With shadowSize 8, innerStop is 1 -
        // 8/20 = 0.6 and the mid stop is 0.6 + 0.4/2 = 0.8. The gradient is transparent inside
        // 0.6, dark at 0.6, mid at 0.8 and clear at the edge.
        float innerStop = 1.0f - (shadowSize / width);
        radialPositions[1] = innerStop;
        radialPositions[2] = (((1.0f - innerStop) / 2.0f) + innerStop);
        this.cornerPaint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(), width, radialColors, radialPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        // The radial gradient is circular, so scaling y by height/width stretches it into an
        // ellipse that matches a non-square rect.
        canvas.scale(1.0f, rectF.height() / rectF.width());
        if (!negativeSweep) {
            // Clipping out the inner slice keeps the shadow off the shape it belongs to.
            // clearPaint has color 0, so the drawPath puts down nothing visible.
            canvas.clipPath(this.arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(this.arcPath, this.clearPaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, this.cornerPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize) {
        // The bottom grows by shadowSize and the whole rect then moves up by the same amount, so
        // only the top edge moves. Example: top 10, bottom 20, shadow 5 gives top 5, bottom 20.
        // The gradient then runs from clear at the top to dark at the bottom.
        rectF.bottom += shadowSize;
        rectF.offset(0.0f, -shadowSize);
        linearColors[0] = this.clearShadowColor;
        linearColors[1] = this.midShadowColor;
        linearColors[2] = this.darkShadowColor;
        this.edgePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    public Paint getSolidPaint() {
        return this.solidPaint;
    }

    public void setBaseColor(int color) {
        // The alphas 68, 20 and 0 are out of 255. The solid paint uses the darkest level, so flat
        // fills match the inner edge of the gradients.
        this.darkShadowColor = ColorUtils.setAlphaComponent(color, 68);
        this.midShadowColor = ColorUtils.setAlphaComponent(color, 20);
        this.clearShadowColor = ColorUtils.setAlphaComponent(color, 0);
        this.solidPaint.setColor(this.darkShadowColor);
    }

    public ShadowPainter(int color) {
        setBaseColor(color);
        this.clearPaint.setColor(0);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // edgePaint copies cornerPaint, so the FILL style and dither flag must be set on
        // cornerPaint before this copy.
        this.edgePaint = new Paint(this.cornerPaint);
    }
}
