/*
 * Draws one white rectangle from the left edge whose width is the view width times the progress
 * that setData last stored.
 */
package com.s10.camera.for_.galaxy.s10.selfie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.s10.camera.for_.galaxy.s10.selfie.video.VideoDisc;

/**
 * Thin bar filled in proportion to the recorded part of the video.
 */
public class TakeVideoBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public TakeVideoBar(Context context) {
        this(context, null);
    }

    public TakeVideoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setData(VideoDisc videoDisc) {
        // A null disc empties the bar, and the clamp keeps the fill inside the view: a progress of
        // 1.4 fills it, -0.2 leaves it empty, and 0.25 on a 1080 px wide bar fills 270 px.
        float p = videoDisc == null ? 0 : videoDisc.getProgress();
        progress = Math.max(0f, Math.min(1f, p));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
