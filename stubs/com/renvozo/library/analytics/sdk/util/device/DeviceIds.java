package com.renvozo.library.analytics.sdk.util.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Stand-in for the analytics SDK's device ids: the Android id and the hardware serial as the host
 * reports them (phone-only ids are withheld from apps and come back as the default).
 */
public class DeviceIds {

    public static String getDeviceId(Context context, String def) {
        return def;
    }

    public static String getAndroidId(Context context, String def) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? def : id;
    }

    public static String getHardwareId(Context context, String def) {
        return Build.HARDWARE == null ? def : Build.HARDWARE;
    }
}
