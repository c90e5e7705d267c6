package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.os.Build;

import com.renvozo.library.util.display.DisplayUtils;

/**
 * Per-device camera and effect switches, and dp to pixels.
 */
public class DeviceUtils {

    public static int dip2px(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    /** Devices whose metering areas misbehave get focus without metering. */
    public static boolean shouldDisableMetering() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("MI 5");
    }

    /** The real-time effect's colour optimisation is used on all devices. */
    public static boolean isColorOptimEnabled() {
        return true;
    }

    public static boolean isAutoContrastEnabled() {
        return true;
    }

    /** Lip smoothing needs a device with at least 3 GB of memory. */
    public static boolean isLicSmoothEnabled() {
        return MemoryUtils.getTotalMemory() >= 3072L;
    }
}
