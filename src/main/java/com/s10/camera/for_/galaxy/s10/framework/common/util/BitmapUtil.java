/*
 * Null-safe checks and recycling for Android and native bitmaps. A bitmap counts as valid only
 * when it is non-null, not recycled and at least 1x1 pixels.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/**
 * Checks and frees android and native bitmaps.
 */
public class BitmapUtil {

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isValid(NativeBitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmap(NativeBitmap bitmap) {
        // Unlike the Android overload, this one recycles without first checking isRecycled.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
