/*
 * An ImageView that draws a second bitmap over the picture's bottom-right corner after the normal
 * image draw. The corner is found by mapping the drawable's bounds through the current image
 * matrix, so it follows whatever fit the scale type gives. The setters swap bitmaps and can
 * recycle the one replaced.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.layerimage.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The photo on the confirm pages: the picture (fitted) with an optional layer bitmap, the
 * watermark, drawn over its bottom-right corner.
 */
public class RealtimeFilterImageView extends AppCompatImageView {

    /** The layer's width as a share of the picture's width. */
    private static final float LAYER_WIDTH_RATIO = 0.25f;
    /**
     * Gap between the layer and the picture's right and bottom edges, as a share of the picture's
     * displayed width.
     */
    private static final float LAYER_MARGIN_RATIO = 0.03f;

    /**
     * Only recycled here when replaced with recycleOld set; otherwise the caller still owns it.
     */
    private Bitmap layerBitmap;
    private boolean layerEnabled = true;

    public RealtimeFilterImageView(Context context) {
        super(context);
    }

    public RealtimeFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealtimeFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The layer drawn over the picture; the previous layer is recycled when recycleOld. */
    public void setLayerBitmap(Bitmap bitmap, boolean recycleOld) {
        Bitmap old = layerBitmap;
        layerBitmap = bitmap;
        // The old != bitmap check keeps a bitmap that is set again from being recycled while still
        // in use.
        if (recycleOld && old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        invalidate();
    }

    /** The picture shown; the previous picture is recycled when recycleOld. */
    public void setDisplayBitmap(Bitmap bitmap, boolean recycleOld) {
        Drawable old = getDrawable();
        // The new bitmap is set before the old one is recycled, so the view never points at a
        // recycled bitmap.
        setImageBitmap(bitmap);
        if (recycleOld && old instanceof android.graphics.drawable.BitmapDrawable) {
            Bitmap oldBitmap = ((android.graphics.drawable.BitmapDrawable) old).getBitmap();
            if (oldBitmap != null && oldBitmap != bitmap && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
    }

    public void setEnableWaterMark(boolean enabled) {
        layerEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (!layerEnabled || layerBitmap == null || layerBitmap.isRecycled() || drawable == null) {
            return;
        }
        // Maps the intrinsic bounds through the image matrix to get where the picture is drawn.
        // The padding offset is added because that matrix is relative to the content area.
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        float w = image.width() * LAYER_WIDTH_RATIO;
        float h = w * layerBitmap.getHeight() / layerBitmap.getWidth();
        float margin = image.width() * LAYER_MARGIN_RATIO;
        // Example: a picture shown 800 px wide gives w 200 and margin 24. A 400x100 layer then
        // gives h 50, and it sits 24 px in from the picture's right and bottom edges.
        RectF dst = new RectF(image.right - margin - w, image.bottom - margin - h, image.right - margin, image.bottom - margin);
        canvas.drawBitmap(layerBitmap, new Rect(0, 0, layerBitmap.getWidth(), layerBitmap.getHeight()), dst, null);
    }
}
