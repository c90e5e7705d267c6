// Stand-in for the camera SDK's preferences (library.camera.util.CameraPreferences): stores supported sizes per camera id.
package com.renvozo.library.camera.util;

import android.content.Context;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

public class CameraPreferences {
    private static final String NAME = "MTCameraPreferences";

    public static void saveSupportedPreviewSizes(Context context, String cameraId, List<? extends MTCamera.ImageSize> sizes) {
        save(context, "PREVIEW_SIZES_" + cameraId, sizes);
    }

    public static void saveSupportedPictureSizes(Context context, String cameraId, List<? extends MTCamera.ImageSize> sizes) {
        save(context, "PICTURE_SIZES_" + cameraId, sizes);
    }

    private static void save(Context context, String key, List<? extends MTCamera.ImageSize> sizes) {
        StringBuilder builder = new StringBuilder();
        if (sizes != null) {
            for (MTCamera.ImageSize size : sizes) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(size.width).append('x').append(size.height);
            }
        }
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, builder.toString()).apply();
    }
}
