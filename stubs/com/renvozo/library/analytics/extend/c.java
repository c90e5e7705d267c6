package com.renvozo.library.analytics.extend;

/**
 * Stand-in for the analytics SDK's extension module (extra collectors switched on once the app may
 * read phone state): a() starts it, a(enabled, callback) turns its collection on or off and runs
 * the callback, if any, when done.
 */
public class c {

    private static boolean started;
    private static boolean enabled;

    public static void a() {
        started = true;
    }

    public static void a(boolean on, Runnable callback) {
        enabled = on;
        if (callback != null) {
            callback.run();
        }
    }

    public static boolean isEnabled() {
        return started && enabled;
    }
}
