/*
 * Holds the last face rectangle, face points, style and bottom inset handed in by the setters,
 * each of which calls invalidate so the next onDraw reflects it; show and hide switch drawing on
 * or off without clearing that data.
 */
package com.s10.camera.for_.galaxy.s10.selfie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay on the preview that marks the detected face and its points while body slimming is
 * adjusted.
 */
public class SkeletonView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect faceRect = new Rect();
    private final Rect windowRect = new Rect();
    private float[] facePoints;
    private int style;
    private int bottomHeight;
    private boolean showing;

    public SkeletonView(Context context) {
        this(context, null);
    }

    public SkeletonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
    }

    public void setFaceRects(Rect face, Rect window) {
        // Rect.set copies the coordinates, so the caller may reuse or change its own Rect
        // afterwards.
        faceRect.set(face);
        windowRect.set(window);
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
        invalidate();
    }

    public void setFacePoints(float[] points) {
        facePoints = points;
        invalidate();
    }

    public void show() {
        showing = true;
        invalidate();
    }

    public void hide() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while hidden or while style is zero or negative; the stored data stays
        // for the next show.
        if (!showing || style <= 0) {
            return;
        }
        canvas.save();
        // Clipping off the bottom bottomHeight pixels keeps the box and points out of that strip:
        // with a 1000 px tall view and bottomHeight 200, only rows 0 to 799 can be painted.
        canvas.clipRect(0, 0, getWidth(), getHeight() - bottomHeight);
        if (!faceRect.isEmpty()) {
            canvas.drawRect(faceRect, paint);
        }
        if (facePoints != null) {
            canvas.drawPoints(facePoints, paint);
        }
        canvas.restore();
    }
}
