package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;

import com.renvozo.core.types.NativeBitmap;

/**
 * Rounded-corner copies of bitmaps (dialog header art, album thumbnails) and validity checks.
 */
public class BitmapValidator {

    /** Rounded copies already made, by the caller's key. */
    private static final SparseArray<Bitmap> ROUNDED = new SparseArray<>();

    /**
     * A copy of source with corners of radius pixels, kept under key so that the same header is
     * rounded once per process.
     */
    public static synchronized Bitmap getRoundedBitmap(int key, Bitmap source, int radius) {
        Bitmap cached = ROUNDED.get(key);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Bitmap rounded = toRoundBitmap(source, radius, false);
        if (rounded != null) {
            ROUNDED.put(key, rounded);
        }
        return rounded;
    }

    /** A copy of source with corners of radius pixels; source is recycled when recycle is set. */
    public static Bitmap toRoundBitmap(Bitmap source, int radius, boolean recycle) {
        if (!BitmapUtil.isValid(source)) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        if (recycle && out != source) {
            source.recycle();
        }
        return out;
    }

    public static boolean isValid(NativeBitmap bitmap) {
        return BitmapUtil.isValid(bitmap);
    }
}
