/*
 * Runs MTPhotoSegment on either an Android Bitmap or a NativeBitmap, using a model file from
 * assets, and returns a result of the same kind. Both public methods share runSegmentation, which
 * takes one input, may set up EGL for GPU mode, runs the model, releases it and logs the elapsed
 * time. Callers cast the returned Object to the type of their input.
 */
package com.s10.camera.for_.galaxy.s10.bitmap;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.renvozo.core.MteApplication;
import com.renvozo.core.photosegment.MTPhotoSegment;
import com.renvozo.core.types.NativeBitmap;

public class PhotoSegmenter {
    public static Bitmap segmentBitmap(Bitmap bitmap) {
        // Passes inputType 0, so the EGL setup is skipped and the log reports CPU.
        return (Bitmap) runSegmentation(bitmap, null, "SegmentModel/pfb1.3.0_248a.bin", 0, 0, true);
    }

    public static NativeBitmap segmentNativeBitmap(NativeBitmap bitmap) {
        return (NativeBitmap) runSegmentation(null, bitmap, "SegmentModel/psl1.0.3_0cd9.bin", 0, 0, true);
    }

    private static Object runSegmentation(Bitmap bitmap, NativeBitmap nativeBitmap, String modelPath, int inputType, int rotate, boolean deviceLandscape) {
        // Returns null when both inputs are null or the model path is null.
        if ((bitmap == null && nativeBitmap == null) || modelPath == null) {
            return null;
        }
        long start = System.currentTimeMillis();
        // 如果要生成gpu线程，那么先判断gpu线程生成条件是否满足
        boolean eglCreated = false;
        // GPU mode (inputType 1) needs API 21, GL3 support and a successful EglInit; if any of
        // these fails, inputType drops to 0. eglCreated records whether EglUninit must be called
        // later.
        if (inputType == 1 && deviceLandscape) {
            eglCreated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && MTPhotoSegment.checkGL3Support()
                    && MTPhotoSegment.EglInit();
            if (!eglCreated) {
                inputType = 0;
            }
        }
        MTPhotoSegment photoSegment = new MTPhotoSegment(modelPath, inputType, MteApplication.getInstance().getContext().getAssets());
        Object resultObject;
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            resultObject = photoSegment.Run(bitmap, rotate, true);
        } else if (nativeBitmap != null && nativeBitmap.getHeight() > 0 && nativeBitmap.getWidth() > 0) {
            // For a NativeBitmap, an output with the same width and height is allocated first, and
            // Run writes into it.
            resultObject = NativeBitmap.createBitmap(nativeBitmap.getWidth(), nativeBitmap.getHeight());
            photoSegment.Run(nativeBitmap, (NativeBitmap) resultObject, rotate, true);
        } else {
            Log.e("segment", "bitmap is null or bitmap width and height is zero ");
            // An input that is present but has zero width or height ends here with
            // NullPointerException.
            throw new NullPointerException();
        }
        photoSegment.release();
        if (eglCreated) {
            // EGL is torn down only when this call set it up.
            MTPhotoSegment.EglUninit();
        }
        long end = System.currentTimeMillis();
        Log.e("wfc", "myxj photosegment type = " + (inputType == 0 ? "CPU" : "GPU") + "; model: " + modelPath + "; use time: " + (end - start));
        return resultObject;
    }
}
