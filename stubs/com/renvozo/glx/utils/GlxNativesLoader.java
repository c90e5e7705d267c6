// Stand-in for the glx SDK's native library loader used by the MV core wrappers. There are no
// native libraries here; native methods are answered by the host (see GUIDE "Native methods").
package com.renvozo.glx.utils;

public class GlxNativesLoader {
    private static boolean loaded;

    public static synchronized void load() {
        loaded = true;
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }
}
