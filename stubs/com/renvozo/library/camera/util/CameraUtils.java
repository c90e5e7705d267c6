// Stand-in for the camera SDK's helpers (library.camera.util.CameraUtils): rotation, support lookups, package check.
package com.renvozo.library.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

public class CameraUtils {

    /**
     * Degrees to rotate the preview for the current activity rotation: the camera's sensor orientation,
     * mirrored for a front camera.
     */
    public static int getRotationDegrees(MTCamera.CameraInfo info) {
        int orientation = info.getOrientation();
        if (info.getFacing() == MTCamera.Facing.FRONT) {
            return (360 - orientation % 360) % 360;
        }
        return orientation % 360;
    }

    public static <T> boolean isSupported(T value, List<T> supported) {
        return value != null && supported != null && supported.contains(value);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
