package com.renvozo.nativecrashreport;

import android.content.Context;

/**
 * Stand-in for the native crash reporter: registration is remembered; no signal handler is
 * installed (there is no native code here to crash).
 */
public class NativeCrashHandler {

    private static Context registered;

    public static void registerForNativeCrash(Context context) {
        registered = context.getApplicationContext();
    }

    public static boolean isRegistered() {
        return registered != null;
    }
}
