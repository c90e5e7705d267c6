package com.renvozo.media.tools.utils.debug;

import android.util.Log;

/**
 * Log facade of the media tools: {@code a} logs at debug level, {@code b} at info level.
 */
public class Logger {
    private static final String TAG = "MediaTools";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void b(String msg) {
        Log.i(TAG, msg);
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }
}
