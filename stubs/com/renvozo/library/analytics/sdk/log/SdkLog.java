package com.renvozo.library.analytics.sdk.log;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's logger: console messages at or above the console level go to
 * android.util.Log (levels as in android.util.Log; 0 = off).
 */
public class SdkLog {

    private static int consoleLevel;
    private static int fileLevel;

    public static void setLevels(int console, int file) {
        consoleLevel = console;
        fileLevel = file;
    }

    public static void info(String tag, String msg) {
        if (consoleLevel > 0 && consoleLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }
}
