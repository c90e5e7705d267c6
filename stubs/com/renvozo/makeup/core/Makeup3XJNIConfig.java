package com.renvozo.makeup.core;

import android.content.Context;

/**
 * Stand-in for the makeup library's native configuration entry: ndkInit keeps the context and
 * cache path; no library is loaded.
 */
public class Makeup3XJNIConfig {

    private static final Makeup3XJNIConfig INSTANCE = new Makeup3XJNIConfig();

    private Context context;
    private String cachePath;

    public static Makeup3XJNIConfig instance() {
        return INSTANCE;
    }

    public boolean ndkInit(Context context, String cachePath) {
        this.context = context.getApplicationContext();
        this.cachePath = cachePath;
        return true;
    }
}
