/*
 * Draws a light grey 270-degree track and overlays the progress colour over the part given by
 * progress out of 100. Both setters only store the value and invalidate, and all geometry is
 * recomputed from the view size in onDraw.
 */
package si.peltatra.edufootprint.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round gauge: an arc of 270 degrees filled from 0 to 100 in the progress colour. */
public class SeekArc extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int progressColor = Color.GRAY;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the oval is inset by it so the thick
        // rounded stroke stays inside the view: a 200 by 200 view gives a stroke of 20 and an oval
        // from 20 to 180.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        // Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 degrees
        // goes from lower left over the top to lower right, leaving the bottom open.
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(progressColor);
        // Progress is clamped only for drawing: 57 sweeps 270 * 57 / 100 = 153.9 degrees, while a
        // stored 150 draws a full arc and -10 draws none.
        canvas.drawArc(oval, 135, 270 * Math.max(0, Math.min(100, progress)) / 100f, false, paint);
    }
}
