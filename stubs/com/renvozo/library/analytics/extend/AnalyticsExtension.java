package com.renvozo.library.analytics.extend;

/**
 * Stand-in for the analytics SDK's extension module (extra collectors switched on once the app may
 * read phone state): start() starts it, setEnabled(enabled, callback) turns its collection on or off
 * and runs the callback, if any, when done.
 */
public class AnalyticsExtension {

    private static boolean started;
    private static boolean enabled;

    public static void start() {
        started = true;
    }

    public static void setEnabled(boolean on, Runnable callback) {
        enabled = on;
        if (callback != null) {
            callback.run();
        }
    }

    public static boolean isEnabled() {
        return started && enabled;
    }
}
