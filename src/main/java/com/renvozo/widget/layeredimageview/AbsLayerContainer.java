package com.renvozo.widget.layeredimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows one image through an image matrix and draws layers over it. Layers read the
 * image, its on-screen bounds and the inverse matrix from here.
 */
public abstract class AbsLayerContainer extends View {
    private Bitmap imageBitmap;
    private final Matrix imageMatrix = new Matrix();
    private final Matrix imageInvertMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private boolean touchEnabled = true;

    public AbsLayerContainer(Context context) {
        super(context);
    }

    public AbsLayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageMatrix(Matrix matrix) {
        imageMatrix.set(matrix);
        invalidate();
    }

    public Matrix getImageMatrix() {
        return imageMatrix;
    }

    /**
     * The inverse of the image matrix: maps view coordinates back onto the image.
     */
    public Matrix getImageInvertMatrix() {
        imageMatrix.invert(imageInvertMatrix);
        return imageInvertMatrix;
    }

    /**
     * The image's rectangle in view coordinates (empty without an image).
     */
    public RectF getImageBounds() {
        if (imageBitmap == null) {
            imageBounds.setEmpty();
        } else {
            imageBounds.set(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
        }
        return imageBounds;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Maps a touch position to the point layers work with, in view coordinates.
     */
    public PointF mapTouchPoint(float x, float y) {
        return new PointF(x, y);
    }
}
