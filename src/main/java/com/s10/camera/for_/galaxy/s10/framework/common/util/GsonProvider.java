/*
 * Holds one Gson with default settings, created along with the class and handed to every caller by
 * getGson.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util;

import com.google.gson.Gson;

/**
 * One Gson for the whole app.
 */
public class GsonProvider {

    private static final GsonProvider INSTANCE = new GsonProvider();

    private final Gson gson = new Gson();

    public static GsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
