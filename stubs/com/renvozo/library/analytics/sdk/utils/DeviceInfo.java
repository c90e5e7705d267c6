package com.renvozo.library.analytics.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's device info.
 */
public class DeviceInfo {

    public static class Telephony {
        /** The IMEI is withheld from apps on this host: the default. */
        public static String getImei(Context context, String def) {
            return def;
        }
    }
}
