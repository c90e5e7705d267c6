package com.renvozo.library.analytics.sdk.util.device;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's SIM id: withheld from apps, so the default.
 */
public class SimInfo {

    public static String getSimId(Context context, String def) {
        return def;
    }
}
