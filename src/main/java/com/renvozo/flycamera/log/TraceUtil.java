/*
 * Wraps TraceCompat sections behind a switch that is on by default; call setEnabled only outside a
 * begin/end pair so that sections stay matched.
 */
package com.renvozo.flycamera.log;

import android.support.v4.os.TraceCompat;

public class TraceUtil {

    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void beginTrace(String name) {
        if (enabled) {
            TraceCompat.beginSection(name);
        }
    }

    public static void endTrace() {
        if (enabled) {
            TraceCompat.endSection();
        }
    }
}
