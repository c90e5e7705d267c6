package com.renvozo.core;

import android.content.Context;

/**
 * Stand-in for the native core's configuration entry: ndkInit keeps the context and the cache
 * path the native library would use; no library is loaded.
 */
public class JNIConfig {

    private static final JNIConfig INSTANCE = new JNIConfig();

    private Context context;
    private String cachePath;

    public static JNIConfig instance() {
        return INSTANCE;
    }

    public boolean ndkInit(Context context, String cachePath) {
        this.context = context.getApplicationContext();
        this.cachePath = cachePath;
        return true;
    }

    public Context getContext() {
        return context;
    }

    public String getCachePath() {
        return cachePath;
    }
}
