package com.renvozo.core.types;

import android.util.Log;

/**
 * Stand-in for the native core's logger, over android.util.Log.
 */
public class NDebug {

    public static final String TAG = "NDebug";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
