/*
 * Wraps android.util.Log so that warnings and errors are written only when the static verbosity
 * level allows them, using the throwable overload only when a throwable is given.
 */
package com.renvozo.debug;

import android.util.Log;

import com.renvozo.utils.AppConstants;

public class Logger {
    private static String TAG = AppConstants.LOG_TAG;
    private static String prefix = "";
    /**
     * The default of VERBOSE lets both warnings and errors through, while NONE blocks both.
     */
    private static LoggerLevel level = LoggerLevel.VERBOSE;

    public static void warn(String msg) {
        warnWithThrowable(TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        errorWithThrowable(tag, msg, null);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable throwable) {
        // This passes when the level is WARNING or more verbose, meaning INFO, Logger or VERBOSE.
        if (level.isSameOrLessThan(LoggerLevel.WARNING)) {
            if (throwable == null) {
                Log.w(tag, msg);
            } else {
                Log.w(tag, msg, throwable);
            }
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (level.isSameOrLessThan(LoggerLevel.ERROR)) {
            if (throwable == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, throwable);
            }
        }
    }

    public enum LoggerLevel
    {
        NONE, ERROR, WARNING, INFO, Logger, VERBOSE;
        public static LoggerLevel ALL = VERBOSE;

        // True when this level is at least as verbose as the given one.
        public boolean isSameOrLessThan(LoggerLevel level) {
            // This relies on declaration order. For example, VERBOSE (ordinal 5) compared with
            // WARNING (ordinal 2) gives 3, which is at least 0, so the result is true.
            return this.compareTo(level) >= 0;
        }
    }
}
