package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * Stand-in for the utility library's logger: a, b, c, d, e log at debug, info, warn, verbose
 * and error to android.util.Log; messages below the set level are dropped.
 */
public class Debug {
    private static final String TAG = "Debug";

    public enum DebugLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, NONE
    }

    private static DebugLevel level = DebugLevel.VERBOSE;

    public static void setDebugLevel(DebugLevel debugLevel) {
        level = debugLevel;
    }

    private static void out(DebugLevel at, String tag, String msg, Throwable t) {
        if (at.ordinal() < level.ordinal()) {
            return;
        }
        int priority = at == DebugLevel.ERROR ? Log.ERROR : at == DebugLevel.WARNING ? Log.WARN
                : at == DebugLevel.INFO ? Log.INFO : at == DebugLevel.DEBUG ? Log.DEBUG : Log.VERBOSE;
        Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t));
    }

    public static void a(String msg) { out(DebugLevel.DEBUG, TAG, msg, null); }
    public static void a(String tag, String msg) { out(DebugLevel.DEBUG, tag, msg, null); }
    public static void a(Throwable t) { out(DebugLevel.DEBUG, TAG, "", t); }
    public static void a(String tag, Throwable t) { out(DebugLevel.DEBUG, tag, "", t); }
    public static void b(String msg) { out(DebugLevel.INFO, TAG, msg, null); }
    public static void b(String tag, String msg) { out(DebugLevel.INFO, tag, msg, null); }
    public static void b(Throwable t) { out(DebugLevel.INFO, TAG, "", t); }
    public static void b(String tag, Throwable t) { out(DebugLevel.INFO, tag, "", t); }
    public static void c(String msg) { out(DebugLevel.WARNING, TAG, msg, null); }
    public static void c(String tag, String msg) { out(DebugLevel.WARNING, tag, msg, null); }
    public static void c(Throwable t) { out(DebugLevel.WARNING, TAG, "", t); }
    public static void c(String tag, Throwable t) { out(DebugLevel.WARNING, tag, "", t); }
    public static void d(String msg) { out(DebugLevel.VERBOSE, TAG, msg, null); }
    public static void d(String tag, String msg) { out(DebugLevel.VERBOSE, tag, msg, null); }
    public static void e(String msg) { out(DebugLevel.ERROR, TAG, msg, null); }
    public static void e(String tag, String msg) { out(DebugLevel.ERROR, tag, msg, null); }
    public static void e(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }
    public static void error(String msg) { out(DebugLevel.ERROR, TAG, msg, null); }
    public static void log(String tag, String msg) { out(DebugLevel.DEBUG, tag, msg, null); }
    public static void logThrowable(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }
    public static void print(String msg) { out(DebugLevel.DEBUG, TAG, msg, null); }
    public static void print(String tag, String msg) { out(DebugLevel.DEBUG, tag, msg, null); }
    public static void print(Throwable t) { out(DebugLevel.DEBUG, TAG, "", t); }
}
