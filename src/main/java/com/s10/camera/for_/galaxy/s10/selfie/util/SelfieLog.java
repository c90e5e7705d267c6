package com.s10.camera.for_.galaxy.s10.selfie.util;

import com.renvozo.library.util.Debug.Debug;

/**
 * Debug log of the selfie screens.
 */
public class SelfieLog {
    private static final String TAG = "SelfieLog";

    public static void log(String msg) {
        Debug.a(TAG, msg);
    }
}
