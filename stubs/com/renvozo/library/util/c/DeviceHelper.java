package com.renvozo.library.util.c;

import android.os.Build;
import android.provider.Settings;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.display.DisplayUtils;

/**
 * Stand-in for the utility library's device helper: spToPx(sp) and dpToPx(dp) in pixels,
 * getDeviceModel(), getAndroidId() device id, getImei(), getScreenWidth() in pixels.
 */
public class DeviceHelper {

    public static int spToPx(float sp) {
        return DisplayUtils.spToPx(sp);
    }

    public static int dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(BaseApplication.a().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei() {
        return DeviceUtils.getImei();
    }

    public static int getScreenWidth() {
        return DisplayUtils.getScreenWidth();
    }
}
