/*
 * Draws a round check mark sized to the view: a filled circle when checkedNum is positive, holding
 * that number when countable, and otherwise a white ring. Each setter repaints.
 */
package com.renvozo.myxj.album2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check mark; when countable and checked it shows the pick number.
 */
public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean countable;
    /**
     * MIN_VALUE starts the view unchecked.
     */
    private int checkedNum = Integer.MIN_VALUE;

    public CheckView(Context context) {
        super(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
        invalidate();
    }

    /**
     * A number of 1 or more marks the view checked; anything else unchecked.
     */
    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        invalidate();
    }

    public boolean isChecked() {
        return checkedNum > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half of the shorter side, so the circle fits a non-square view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isChecked()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xFF, 0x4F, 0x7F));
            canvas.drawCircle(cx, cy, radius, paint);
            if (countable) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(radius);
                paint.setTextAlign(Paint.Align.CENTER);
                // Ascent is negative, so with ascent -30 and descent 8 the baseline sits 11 px
                // below the centre, which centres the digits vertically.
                canvas.drawText(String.valueOf(checkedNum), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 8f);
            paint.setColor(Color.WHITE);
            // The stroke straddles the path, so with radius 40 the ring is 5 wide at radius 35 and
            // its outer edge stays at 37.5, inside the view.
            canvas.drawCircle(cx, cy, radius - radius / 8f, paint);
        }
    }
}
