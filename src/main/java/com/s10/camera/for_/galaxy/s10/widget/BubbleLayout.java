/*
 * Paints its own translucent black bubble shape in onDraw and reserves room for the arrow in the
 * bottom padding, so the children lay out inside the rounded body.
 */
package com.s10.camera.for_.galaxy.s10.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A speech-bubble frame for tips: a rounded body with a small arrow at the bottom centre,
 * its children inside the body.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize;
    private final float radius;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 6 * density;
        radius = 4 * density;
        paint.setColor(0xCC000000);
        // FrameLayout normally skips onDraw; without this the bubble would not be painted.
        setWillNotDraw(false);
        // The extra bottom padding equals the arrow height, keeping children out of the strip the
        // arrow occupies.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrowSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        // Example at density 2: the arrow is 12 px, so on a 200 by 100 px view the body spans rows
        // 0 to 88, the arrow base runs from x 88 to 112, and the tip sits at (100, 100).
        float h = getHeight() - arrowSize;
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        path.moveTo(w / 2 - arrowSize, h);
        path.lineTo(w / 2, h + arrowSize);
        path.lineTo(w / 2 + arrowSize, h);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
