package com.renvozo.library.util.device;

import com.renvozo.library.util.display.DisplayUtils;

/**
 * Stand-in for the utility library's device helper. The IMEI is not readable on this host
 * (phone identifiers are withheld from apps), so it is empty.
 */
public class DeviceUtils {

    public static String getImei() {
        return "";
    }

    public static int dipToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }
}
