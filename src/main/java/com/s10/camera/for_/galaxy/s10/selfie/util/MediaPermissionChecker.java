package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.os.Build;

/**
 * Whether the album picture opens the edit screen with a shared-element transition.
 */
public class MediaPermissionChecker {

    public static boolean isTransitionEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAvailable() {
        return isTransitionEnabled();
    }
}
