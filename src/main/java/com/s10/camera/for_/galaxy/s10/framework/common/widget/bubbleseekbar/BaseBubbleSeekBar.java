/*
 * Draws a horizontal slider and turns touches into whole values. A touch x is mapped through track
 * ends inset by the thumb radius, clamped, rounded, stored in progress, and the view redraws. The
 * listener offers several names for the same event, and each fires in a fixed order on press, on
 * every value change and on release. Values set from code are reported through onProgressSet
 * instead. Colours switch between a light set and a dark set.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider over an integer range [min, max] with a thumb, a bubble above the thumb
 * showing the value while dragging, an optional mark at the suggested value, and section marks.
 * Listeners hear every change while dragging, the final value on release, and values set from
 * code.
 */
public class BaseBubbleSeekBar extends View {

    /** Callbacks of a slider; implement the ones needed. */
    public interface OnProgressChangedListener {
        /** The user put a finger on the slider. */
        default void onStartTracking() {
        }

        default void onStartTracking(int progress) {
        }

        default void onStartTrackingProgress(int progress, float progressFloat) {
        }

        /** While dragging (fromUser true). */
        default void onProgressChanged(boolean fromUser, int progress, float progressFloat) {
        }

        /** Every change of the value while dragging. */
        default void onProgressChanged(int progress, float progressFloat) {
        }

        default void onSeekValueChanged(int progress, float progressFloat) {
        }

        /** The value crossed the base line: section 0 below it, 1 at or above it. */
        default void onSectionChanged(int sectionIndex) {
        }

        /** The finger left the slider at this value. */
        default void onActionUp(int progress, float progressFloat) {
        }

        default void onProgressActionUp(int progress, float progressFloat) {
        }

        /** The value the user settled on, after the finger left. */
        default void onProgressFinally(int progress, float progressFloat) {
        }

        default void onFinally(int progress, float progressFloat) {
        }

        default void onStopTracking() {
        }

        /** A value set from code. */
        default void onProgressSet(int progress) {
        }

        /** The value set from code is the base line value (the slider was reset). */
        default void onProgressReset() {
        }

        /** The user touched the slider while it is disabled. */
        default void onDisabledClick() {
        }
    }

    protected int min = 0;
    protected int max = 100;
    /** Where on the track (0..1) the fill starts: 0 fills from the left, 0.5 from the middle. */
    protected float baseLine = 0f;
    protected int baseLineType;
    /**
     * Touch input always stores a rounded whole number. Only setProgress(float) can store a
     * fraction, which getProgress rounds.
     */
    protected float progress;
    /**
     * Integer.MIN_VALUE fails onDraw's suggestValue >= min check for any other min, so no mark is
     * drawn until setSuggestValue is called.
     */
    protected int suggestValue = Integer.MIN_VALUE;
    protected boolean showSuggest = true;
    protected boolean suggestEffect;
    protected boolean showSectionMark;
    protected boolean fullScreenStyle;
    protected Drawable bubbleDrawable;
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL; onDraw shows the bubble only while it is
     * set.
     */
    protected boolean dragging;
    protected OnProgressChangedListener listener;

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseBubbleSeekBar(Context context) {
        this(context, null);
    }

    public BaseBubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and scaled by density: at density 3, the 2dp strokes become 6px
        // and the 12dp text 36px.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(2 * density);
        fillPaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Runs after the field initialisers, so fullScreenStyle is still false and the paints
        // start with the dark colours.
        applyStyle();
    }

    private void applyStyle() {
        int main = fullScreenStyle ? Color.WHITE : Color.BLACK;
        // The track uses the main colour at reduced alpha: 0x66 is about 40% white over the
        // preview, and 0x33 about 20% black over the panel.
        trackPaint.setColor(fullScreenStyle ? 0x66FFFFFF : 0x33000000);
        fillPaint.setColor(main);
        thumbPaint.setColor(main);
        textPaint.setColor(main);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** The fill's start (0..1 of the track) and the value range. */
    public void setRange(float baseLine, int min, int max) {
        this.baseLine = baseLine;
        this.min = min;
        // max is kept at least min + 1, so the (max - min) divisions in xOf and valueAt never
        // divide by zero. For example, setRange(0, 10, 5) gives max 11.
        this.max = Math.max(min + 1, max);
        // The current value is re-clamped into the new range without telling the listener.
        this.progress = clamp(progress);
        invalidate();
    }

    public void setBaseLineType(int type) {
        baseLineType = type;
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(int value) {
        setProgress((float) value);
    }

    public void setProgress(float value) {
        // Out-of-range values are clamped silently: over 0..100, setProgress(150) stores 100 and
        // reports onProgressSet(100).
        progress = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onProgressSet(getProgress());
            // Compares rounded values. With baseLine 0.5 over -50..50 the base value is 0, so
            // setProgress(0) also fires onProgressReset.
            if (Math.round(baseValue()) == getProgress()) {
                listener.onProgressReset();
            }
        }
    }

    /** The value at the base line. */
    protected float baseValue() {
        // The base value may be fractional: baseLine 0.5 over 0..5 gives 2.5, which never equals a
        // stored whole value.
        return min + baseLine * (max - min);
    }

    public void setSuggestValue(int value) {
        suggestValue = value;
        invalidate();
    }

    public void setShowSuggest(boolean show) {
        showSuggest = show;
        invalidate();
    }

    /** Highlights the suggested-value mark (the thumb sits on it). */
    public void showSuggestEffect(boolean show) {
        suggestEffect = show;
        invalidate();
    }

    public void setShowSectionMark(boolean show) {
        showSectionMark = show;
        invalidate();
    }

    /** The bubble shown above the thumb (animated bubbles are started). */
    public void setBubbleDrawable(Drawable drawable) {
        bubbleDrawable = drawable;
        // An AnimationDrawable advances frames only after start. It is started as soon as it is
        // set, not only while dragging.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        invalidate();
    }

    /** Light colours for use over the full-screen preview, dark ones over the panel. */
    public void setFullScreenStyle(boolean fullScreen) {
        fullScreenStyle = fullScreen;
        applyStyle();
        invalidate();
    }

    public void setFullScreen(boolean fullScreen) {
        setFullScreenStyle(fullScreen);
    }

    public void setFullScreenMode(boolean fullScreen) {
        setFullScreenStyle(fullScreen);
    }

    /** Re-applies the style; with animate the change also redraws at once. */
    public void updateConfig(boolean animate) {
        applyStyle();
        invalidate();
    }

    public void refresh(boolean redraw) {
        // invalidate belongs on the UI thread, while postInvalidate may be called from any thread,
        // so refresh(false) is the form for other threads.
        if (redraw) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    protected float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The track ends are inset by the thumb radius, so a thumb at min or max is drawn fully inside
     * the padding box.
     */
    protected float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    protected float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    /**
     * The 8dp radius is recomputed from the density on each call. The track inset, marks, bubble
     * size and bubble height all scale with it.
     */
    protected float thumbRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    /**
     * With trackLeft 20, trackRight 220 and range 0..100, the value 25 gives 20 + 0.25 * 200 = 70.
     */
    protected float xOf(float value) {
        return trackLeft() + (value - min) / (float) (max - min) * (trackRight() - trackLeft());
    }

    /**
     * This is the inverse of xOf, clamped: in the same example, x 70 gives 25, and any x left of
     * 20 gives 0.
     */
    protected float valueAt(float x) {
        // The width floors at 1, so before layout (width 0, right end left of the left end) the
        // division neither hits zero nor flips sign.
        float width = Math.max(1f, trackRight() - trackLeft());
        return clamp(min + (x - trackLeft()) / width * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48dp plus vertical padding, adjusted by the parent's height spec. The width
        // takes whatever the spec offers.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track line sits 1.5 thumb radii above the bottom padding, leaving room above it for
        // the bubble four radii higher.
        float cy = getHeight() - getPaddingBottom() - thumbRadius() * 1.5f;
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, trackPaint);
        // The fill runs from the base-line x to the thumb. With baseLine 0.5 it grows either way
        // from the middle.
        float baseX = trackLeft() + baseLine * (trackRight() - trackLeft());
        float thumbX = xOf(progress);
        canvas.drawLine(baseX, cy, thumbX, cy, fillPaint);
        if (showSectionMark) {
            canvas.drawCircle(baseX, cy, thumbRadius() / 3, fillPaint);
        }
        // The mark is drawn only when its value is in range. It grows from a third to a half of
        // the thumb radius while suggestEffect is on.
        if (showSuggest && suggestValue >= min && suggestValue <= max) {
            canvas.drawCircle(xOf(suggestValue), cy, thumbRadius() / (suggestEffect ? 2 : 3), thumbPaint);
        }
        // The thumb is drawn after the fill and marks, so it covers the fill's end and any mark
        // under it.
        canvas.drawCircle(thumbX, cy, thumbRadius(), thumbPaint);
        if (dragging) {
            float top = cy - thumbRadius() * 4;
            if (bubbleDrawable != null) {
                int r = (int) (thumbRadius() * 2);
                // The bubble is a square four radii wide, centred four radii above the track line
                // at the thumb's x.
                bubbleDrawable.setBounds((int) thumbX - r, (int) top - r, (int) thumbX + r, (int) top + r);
                bubbleDrawable.draw(canvas);
            } else {
                // Without a drawable, the rounded value is drawn horizontally centred on the
                // thumb, since textPaint is centre aligned.
                canvas.drawText(String.valueOf(getProgress()), thumbX, top, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider still consumes down and up, so the up arrives and reports
        // onDisabledClick, but the value never changes.
        if (!isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                listener.onDisabledClick();
            }
            return event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // The start callbacks fire before moveTo, so they carry the value from before
                    // the thumb jumps to the finger.
                    listener.onStartTracking();
                    listener.onStartTracking(getProgress());
                    listener.onStartTrackingProgress(getProgress(), progress);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like release: the last x is applied, then the five release
            // callbacks fire in the order written.
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                // dragging is cleared after the final move, so the redraw requested next no longer
                // shows the bubble.
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onActionUp(getProgress(), progress);
                    listener.onProgressActionUp(getProgress(), progress);
                    listener.onProgressFinally(getProgress(), progress);
                    listener.onFinally(getProgress(), progress);
                    listener.onStopTracking();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        // Rounds to a whole value and reports only real changes, so small moves within one step
        // send nothing.
        float value = Math.round(valueAt(x));
        if (value != progress) {
            // The section is taken before and after the update. With base value 50, going from 49
            // to 50 moves from section 0 to 1 and fires onSectionChanged(1).
            int oldSection = progress < baseValue() ? 0 : 1;
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(true, getProgress(), progress);
                listener.onProgressChanged(getProgress(), progress);
                listener.onSeekValueChanged(getProgress(), progress);
                int section = progress < baseValue() ? 0 : 1;
                if (section != oldSection) {
                    listener.onSectionChanged(section);
                }
            }
        }
    }
}
