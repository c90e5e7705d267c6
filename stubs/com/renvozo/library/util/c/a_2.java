package com.renvozo.library.util.c;

import android.os.Build;
import android.provider.Settings;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.display.DisplayUtils;

/**
 * Stand-in for the utility library's short-named device helper: a(sp) and b(dp) in pixels,
 * c() device model, d() device id, e() IMEI, g() screen width in pixels.
 */
public class a_2 {

    public static int a(float sp) {
        return DisplayUtils.spToPx(sp);
    }

    public static int b(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String d() {
        return Settings.Secure.getString(BaseApplication.a().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String e() {
        return DeviceUtils.getImei();
    }

    public static int g() {
        return DisplayUtils.getScreenWidth();
    }
}
