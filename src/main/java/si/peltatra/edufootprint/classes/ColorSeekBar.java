/*
 * Draws a rounded gradient bar with a circular thumb and maps touches along the bar to integer
 * positions from 0 to maxPosition. The same four colour stops feed both the drawn LinearGradient
 * and getColor's own interpolation, so the thumb's colour and the colour given to listeners match
 * the bar under it. Layout must happen before touches count, since onSizeChanged sizes the bar
 * rectangle that drawing, touch and getThumbX all read. Code moves the thumb through
 * setColorBarPosition without notifying, while user drags also call the change listener. The init
 * listener fires once, after the first layout, or at once if registered after it.
 */
package si.peltatra.edufootprint.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar. Positions 0..maxPosition map to a gradient from bad (red, left) to good
 * (green, right); the user drags a thumb along it. The colour at a position is computed from the
 * gradient's colours, so it is known without drawing.
 */
public class ColorSeekBar extends View {

    /**
     * Four stops give three equal segments; with maxPosition 100, each segment covers about 33.3
     * positions in both the drawn gradient and getColor.
     */
    private static final int[] COLORS = {0xFFD62C2C, 0xFFF2A72C, 0xFF87D62C, 0xFF129861};

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public interface OnInitDoneListener {
        void done();
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float thumbRadius;
    private int maxPosition = 100;
    private int colorBarPosition;
    /**
     * Set on the first onSizeChanged and never cleared, so later resizes rebuild the bar but never
     * fire the init listener again.
     */
    private boolean initDone;
    private OnColorChangeListener onColorChangeListener;
    private OnInitDoneListener onInitDoneListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels; at density 2 this is 20 px, so the thumb is 40 px wide.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
        invalidate();
    }

    public int getColorBarPosition() {
        return colorBarPosition;
    }

    /** Moves the thumb without calling the change listener, which is for the user's moves. */
    public void setColorBarPosition(int position) {
        // Clamps into 0..maxPosition: with maxPosition 100, -5 becomes 0 and 150 becomes 100.
        colorBarPosition = Math.max(0, Math.min(maxPosition, position));
        invalidate();
    }

    /** The gradient's colour at the current position. */
    public int getColor() {
        // Position 50 of 100 gives f = 3 * 50 / 100 = 1.5, so i = 1 and t = 0.5, halfway between
        // the second and third colours. Position 100 gives f = 3; i is capped at 2 so that i + 1
        // stays in the array, and t = 1 yields the last colour exactly. maxPosition 0 gives the
        // first colour.
        float f = maxPosition > 0 ? (COLORS.length - 1) * (float) colorBarPosition / maxPosition : 0;
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        // Colour.rgb makes the result opaque, whatever alpha the stops carry.
        return Color.rgb(mix(Color.red(a), Color.red(b), t), mix(Color.green(a), Color.green(b), t),
                mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int from, int to, float t) {
        // Linear blend of one channel, rounded: from 200 to 100 at t = 0.25 gives 175.
        return Math.round(from + (to - from) * t);
    }

    /** The thumb's left edge in the parent's coordinates; 0 until the bar is laid out. */
    public float getThumbX() {
        // getLeft shifts the view-local thumb position into the parent's coordinates, so siblings
        // can be aligned with the thumb.
        return getWidth() == 0 ? 0 : getLeft() + thumbCentre() - thumbRadius;
    }

    /** The thumb's width. */
    public float getThumbXOffset() {
        return 2 * thumbRadius;
    }

    private float thumbCentre() {
        // The centre runs from bar.left to bar.right, and these are inset by thumbRadius, so the
        // whole circle stays inside the view at both ends.
        return bar.left + (maxPosition > 0 ? bar.width() * colorBarPosition / maxPosition : 0);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    /** The listener is called once the bar is laid out and its colours are ready. */
    public void setOnInitDoneListener(OnInitDoneListener listener) {
        onInitDoneListener = listener;
        // A listener set after the first layout is called at once, so it is not missed.
        if (initDone) listener.done();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar keeps one thumb radius clear on each side and is a third of the height tall,
        // centred: with h = 60 it spans y 20 to 40.
        bar.set(thumbRadius, h / 2f - h / 6f, w - thumbRadius, h / 2f + h / 6f);
        // Null positions spread the stops evenly across the bar, which is the same spacing
        // getColor assumes.
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
        if (!initDone) {
            initDone = true;
            if (onInitDoneListener != null) onInitDoneListener.done();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        // The thumb is recoloured on every draw, so it follows position changes made without a
        // listener call.
        thumbPaint.setColor(getColor());
        canvas.drawCircle(thumbCentre(), getHeight() / 2f, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the bar has no width and a position cannot be computed; returning false
        // leaves the touch to other views.
        if (!isEnabled() || bar.width() <= 0) return false;
        // Keeps a scrolling or paging parent from taking over the gesture while the thumb is
        // dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        // With the bar from x 20 to 320 and a touch at 170, f = 0.5 and the position is 50 of 100;
        // touches beyond either end clamp to 0 or maxPosition.
        float f = Math.max(0, Math.min(1, (event.getX() - bar.left) / bar.width()));
        int position = Math.round(f * maxPosition);
        // The listener runs only on an actual change, with the alpha argument always 255.
        if (position != colorBarPosition) {
            setColorBarPosition(position);
            if (onColorChangeListener != null)
                onColorChangeListener.onColorChangeListener(colorBarPosition, 255, getColor());
        }
        return true;
    }
}
