package com.renvozo.mtlab.hmacsha;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Address the network time is read from (the Date header of its response). It is a setting:
 * preferences file {@link #PREFS_NAME}, key {@link #KEY_TIME_URL}. While it is unset no request is
 * made and the device clock is used.
 */
public final class NetTimeSetting {

    public static final String PREFS_NAME = "net_time";
    public static final String KEY_TIME_URL = "time_url";

    private NetTimeSetting() {
    }

    public static String getTimeUrl() {
        return prefs().getString(KEY_TIME_URL, "");
    }

    public static void setTimeUrl(String url) {
        prefs().edit().putString(KEY_TIME_URL, url).apply();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.a().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
