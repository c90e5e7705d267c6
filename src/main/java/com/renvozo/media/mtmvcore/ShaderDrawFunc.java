package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.glx.utils.GlxNativesLoader;

public final class ShaderDrawFunc {
    /**
     * Static initializers run in text order, so GetSampleCFunc runs before the load below; the
     * library must already be loaded.
     */
    public static final ShaderDrawFunc sampleFunc = new ShaderDrawFunc(GetSampleCFunc());

    static {
        GlxNativesLoader.load();
    }
    @Keep
    private long mNativeContext = 0;
    public ShaderDrawFunc(long stdo) {
        mNativeContext = stdo;
    }
    private static native long GetSampleCFunc();
}
