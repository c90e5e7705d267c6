package com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.layerimage.layer;

import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Fitting an image into the screen.
 */
public class LayerImageUtil {

    /**
     * The share of the screen width an image of this size takes when fitted whole into the
     * screen (1 when its width is the limit, less for images taller than the screen's shape).
     */
    public static float calculateScale(float width, float height) {
        DisplayMetrics dm = BaseApplication.a().getResources().getDisplayMetrics();
        if (width <= 0 || height <= 0 || dm.widthPixels <= 0) {
            return 1f;
        }
        float screenShape = dm.heightPixels / (float) dm.widthPixels;
        float imageShape = height / width;
        return Math.min(1f, screenShape / imageShape);
    }
}
