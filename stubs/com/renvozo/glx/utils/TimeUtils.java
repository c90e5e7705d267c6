// Stand-in for the glx SDK's clock helper (used by the MV core frame limiter). The limiter sleeps
// until this clock has moved on, so it reads the host's wall clock (java.time), which keeps running
// while the thread sleeps (Robolectric's System.nanoTime is its paused test clock).
package com.renvozo.glx.utils;

import java.time.Instant;

public class TimeUtils {
    public static long nanoTime() {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1000000000L + now.getNano();
    }
}
