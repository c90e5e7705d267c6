// Stand-in for the glx SDK's clock helper (used by the MV core frame limiter).
package com.renvozo.glx.utils;

public class TimeUtils {
    public static long nanoTime() {
        return System.nanoTime();
    }
}
