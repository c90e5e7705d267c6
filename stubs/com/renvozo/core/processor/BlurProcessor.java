// Stand-in for the native blur processor. Blurs in Java (three box-blur passes, close to a
// Gaussian/stack blur of the same radius).
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

public class BlurProcessor {

    public static boolean stackBlur(NativeBitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getImage() == null) {
            return false;
        }
        Bitmap image = bitmap.getImage();
        if (!image.isMutable()) {
            image = image.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.setImage(image);
        }
        return stackBlur_bitmap(image, radius);
    }

    /** Blurs a single-channel (grey) image; the same blur applies to every channel. */
    public static boolean stackBlurOneChannel(NativeBitmap bitmap, int radius) {
        return stackBlur(bitmap, radius);
    }

    /** Blurs a mutable bitmap in place. */
    public static boolean stackBlur_bitmap(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return false;
        }
        if (radius < 1) {
            return true;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, width, height, radius, true);
            boxBlur(temp, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
