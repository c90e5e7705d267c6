/*
 * A TextView that paints a colored outline behind its text. init copies the view's text paint into
 * a 2 px stroke paint, coloured from stv_stroke_color or else the black_30 color resource;
 * stv_stroke_enabled can switch the outline off. onDraw draws the outline first and then lets the
 * normal text paint over it, so the fill covers the inner part of the stroke.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.s10.camera.for_.galaxy.s10.framework.R;

public class StrokeTextView extends AppCompatTextView {
    private int strokeAlpha;
    private int dimAlpha;
    protected boolean strokeEnabled;
    protected TextPaint strokePaint;

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        int strokeColor = typedArray.getColor(
            R.styleable.StrokeTextView_stv_stroke_color,
            getResources().getColor(R.color.black_30)
        );
        strokeEnabled = typedArray.getBoolean(
            R.styleable.StrokeTextView_stv_stroke_enabled,
            true
        );

        TextPaint mTextPaint = getPaint();
        if (mTextPaint != null) {
            strokePaint = new TextPaint(mTextPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(2.0F);

            strokeAlpha = strokePaint.getAlpha();
            // The dimmed alpha is 60% of the color's own alpha, truncated, so an opaque 255 gives
            // 153.
            dimAlpha = (int) (strokeAlpha * 0.6F);
        }

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-sized view draws nothing at all, including the normal text from super.
        if (getWidth() != 0 && getHeight() != 0) {
            TextPaint textPaint = this.strokePaint;
            if (textPaint != null && !TextUtils.isEmpty(getText()) && this.strokeEnabled) {
                String text = getText().toString();
                // The stroke uses full alpha only while the view is selected and not pressed.
                // Every other state, including pressed-and-selected, uses the dimmed value.
                if (!this.isPressed() && this.isSelected()) {
                    textPaint.setAlpha(this.strokeAlpha);
                } else {
                    textPaint.setAlpha(this.dimAlpha);
                }

                // The outline is centered across the full view width, measured with the stroke
                // paint, and drawn at the text baseline.
                canvas.drawText(
                    text,
                    (this.getWidth() - textPaint.measureText(text)) / 2.0F,
                    this.getBaseline(),
                    this.strokePaint
                );
            }

            super.onDraw(canvas);
        }
    }

    public void setStrokeColor(int color) {
        // onDraw resets the alpha from the values captured in init, so the alpha part of this
        // color is overridden on every draw. postInvalidate allows calls from off the UI thread.
        if (strokePaint != null && strokePaint.getColor() != color) {
            strokePaint.setColor(color);
            postInvalidate();
        }
    }
}
