/*
 * An on/off switch drawn as a rounded track with a round thumb whose place is held in position.
 * setChecked, which a tap reaches through CompoundButton's toggle, starts a frame-by-frame slide
 * that moves position toward 0 or 1. setCheckedImmediately cancels any slide and jumps there.
 * onDraw reads only position, so the track colour flips once the thumb passes the middle.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.ksw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a tap toggles it (with a short
 * slide of the thumb), setCheckedImmediately jumps without the slide.
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = 0xFF333333;
    private static final int OFF_COLOR = 0xFFDDDDDD;
    /**
     * Length of the slide; position moves linearly over this time.
     */
    private static final long SLIDE_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** Thumb position, 0 (off) to 1 (on). */
    private float position;
    /** The slide that is running, if any; a new state cancels it. */
    private Runnable slide;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The thumb starts at the end that matches the initial checked state.
        position = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Worked out before super.setChecked, after which isChecked already equals checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            // Starts from the current position, so a reversal mid-slide carries on from where the
            // thumb is.
            final float from = position;
            final float to = checked ? 1f : 0f;
            final long start = System.currentTimeMillis();
            removeCallbacks(slide);
            post(slide = new Runnable() {
                @Override
                public void run() {
                    // Example: 75 ms after start, t is 0.5 and position is halfway. At 150 ms or
                    // later, t clamps to 1 and the loop ends.
                    float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) SLIDE_MS);
                    position = from + (to - from) * t;
                    invalidate();
                    if (t < 1f) {
                        // Reposts itself for the next animation frame until t reaches 1.
                        postOnAnimation(this);
                    }
                }
            });
        }
    }

    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        removeCallbacks(slide);
        position = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 44x26 dp; resolveSize lets an exact or smaller parent spec win.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(position > 0.5f ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // The thumb is 2 dp smaller than half the height, leaving a ring of track around it.
        float r = h / 2 - 2 * getResources().getDisplayMetrics().density;
        // Moves the centre from h/2 to w - h/2. Example: with w 44 and h 26 it goes from 13 to 31.
        float cx = h / 2 + (w - h) * position;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, h / 2, r, paint);
    }
}
