package com.renvozo.core.photosegment;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.core.types.NativeBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native photo segmentation library behind
 * MTPhotoSegment: the skin mask of an image is computed on the Java side with a YCbCr skin-colour
 * rule (white where a pixel is skin-coloured, black elsewhere); the GL paths report no support.
 */
@Implements(MTPhotoSegment.class)
public class ShadowMTPhotoSegment {

    @Implementation
    protected static long nativeCreate(String modelPath, int maskType, android.content.res.AssetManager assetManager,
                                       int type, String lutPath) {
        return 1L;
    }

    @Implementation
    protected static Bitmap nativeRun(long nativeTask, Bitmap bitmap, int srcTexture, boolean isSrcTexture) {
        return bitmap == null ? null : skinMask(bitmap);
    }

    @Implementation
    protected static boolean nativeRun_NativeBitmap(long nativeTask, long src, long dst, int srcTexture, boolean isSrcTexture) {
        NativeBitmap source = NativeBitmap.fromInstance(src);
        NativeBitmap target = NativeBitmap.fromInstance(dst);
        if (source == null || target == null || source.getImage() == null) {
            return false;
        }
        Bitmap mask = skinMask(source.getImage());
        target.setImage(Bitmap.createScaledBitmap(mask, Math.max(1, target.getWidth()), Math.max(1, target.getHeight()), false));
        return true;
    }

    @Implementation
    protected static boolean nativegl3stubInit() {
        return false;
    }

    @Implementation
    protected static boolean nativeCheckGLSupport() {
        return false;
    }

    @Implementation
    protected static boolean nativeEglInitDisplay() {
        return false;
    }

    static Bitmap skinMask(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
            double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
            boolean skin = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
            pixels[i] = skin ? Color.WHITE : Color.BLACK;
        }
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
        return mask;
    }
}
