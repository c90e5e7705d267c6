package com.s10.camera.for_.galaxy.s10.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.R;

/**
 * Base address of the app's own API (feedback, update check). It is a setting: read from the
 * preferences file {@link #PREFS_NAME}, key {@link #KEY_API_HOST}, falling back to the string
 * resource {@code server_api_host}. Always ends with "/" when set.
 */
public final class ServerHost {

    public static final String PREFS_NAME = "server_host";
    public static final String KEY_API_HOST = "api_host";

    private ServerHost() {
    }

    public static String getApiHost() {
        Context context = BaseApplication.a();
        String host = prefs(context).getString(KEY_API_HOST, null);
        if (host == null || host.isEmpty()) {
            host = context.getString(R.string.server_api_host);
        }
        if (!host.isEmpty() && !host.endsWith("/")) {
            host = host + "/";
        }
        return host;
    }

    public static void setApiHost(String host) {
        prefs(BaseApplication.a()).edit().putString(KEY_API_HOST, host).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
