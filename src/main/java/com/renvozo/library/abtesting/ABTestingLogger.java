package com.renvozo.library.abtesting;

import android.util.Log;

/**
 * Logging of the A/B library; debug and plain log lines only while ABTestingManager is enabled.
 */
public class ABTestingLogger {

    public static void debug(String tag, String msg) {
        if (ABTestingManager.isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (ABTestingManager.isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
