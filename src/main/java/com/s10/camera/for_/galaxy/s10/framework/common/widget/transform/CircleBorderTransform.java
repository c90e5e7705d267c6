/*
 * Glide bitmap transformation that cuts a centered square from the source, paints it as a filled
 * circle through a BitmapShader into a pooled or new ARGB_8888 bitmap, then strokes a ring over
 * the circle's edge. The constructor fixes the border width in pixels once, and that value sets
 * both the crop size and the ring radius, and goes into the disk cache key with the color.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Crops a bitmap to a centered circle and draws a stroke border around it.
 */
public class CircleBorderTransform extends BitmapTransformation {

    private Paint borderPaint;
    private float borderWidth;

    public CircleBorderTransform(int borderWidth, int borderColor) {
        super();
        // Scales the width by display density, so 2 at density 3.0 becomes 6 pixels.
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
        this.borderPaint = new Paint();
        this.borderPaint.setDither(true);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(borderColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        } else {
            int size = (int)((float)Math.min(source.getWidth(), source.getHeight()) - this.borderWidth / 2.0F);
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap pooled = pool.get(size, size, Bitmap.Config.ARGB_8888);
            Bitmap result = pooled;
            if (pooled == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP shader draws the cropped pixels from the origin, matching the size-by-size
            // canvas.
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float radius = (float)size / 2.0F;
            canvas.drawCircle(radius, radius, radius, paint);
            if (this.borderPaint != null) {
                // Inset the border by half its stroke so it stays inside the bitmap
                canvas.drawCircle(radius, radius, radius - this.borderWidth / 2.0F, this.borderPaint);
            }

            return result;
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Output size comes only from the source, not from outWidth or outHeight.
        return this.cropCircle(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Width and color are part of the key, so transforms with different borders get separate
        // cache entries.
        messageDigest.update(("CircleBorderTransform" + borderWidth + "," + borderPaint.getColor()).getBytes(CHARSET));
    }
}
