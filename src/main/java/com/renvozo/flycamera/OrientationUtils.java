package com.renvozo.flycamera;

import android.os.Build;

/**
 * Front-camera orientation correction. On a device whose front sensor is mounted upside down
 * (Nexus 5X) frames from the front camera must be turned by 180 degrees.
 */
public class OrientationUtils {

    private static boolean isSensorInverted() {
        return "Nexus 5X".equals(Build.MODEL);
    }

    /**
     * @param front true for the front camera
     */
    public static boolean needsOrientationFlip(boolean front) {
        return front && isSensorInverted();
    }

    public static boolean needsFlip(boolean front) {
        return needsOrientationFlip(front);
    }

    public static boolean isMirrored(boolean front) {
        return needsOrientationFlip(front);
    }

    public static boolean needRotate180(boolean front) {
        return needsOrientationFlip(front);
    }
}
