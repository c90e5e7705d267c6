/*
 * Loads the ffmpeg and mediarecord native libraries once per process, unless native loading is
 * disabled.
 */
package com.renvozo.media;

public class NativeLibraryLoader {

    private static boolean loaded = false;
    private static boolean nativeDisabled = false;

    public static synchronized void loadLibraries() {
        if (loaded)
            return;

        // Set before loading, so a missing library is logged only once and never retried.
        loaded = true;

        if (NativeLibraryLoader.nativeDisabled) {
            System.out.println("Native loading is disabled.");
            return;
        }

        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("mediarecord");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
