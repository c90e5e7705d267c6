/*
 * Loads the ffmpeg and mmtools native libraries at most once, under the class lock. loaded is set
 * before the attempt, so a disabled or failed load is never retried.
 */
package com.renvozo.media.tools;

public class NativeLoader {

    private static boolean disabled = false;

    private static boolean loaded = false;

    public static synchronized void loadNativeLibraries() {
        if (loaded) {
            return;
        }

        loaded = true;

        if (disabled) {
            System.out.println("Native loading is disabled.");
            return;
        }

        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("mmtools");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
