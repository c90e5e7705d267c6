package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.glx.utils.GlxNativesLoader;

public final class ShaderDrawFunc {
    /**
     * Static initializers run in text order, so the library is loaded before GetSampleCFunc runs.
     */
    static {
        GlxNativesLoader.load();
    }

    public static final ShaderDrawFunc sampleFunc = new ShaderDrawFunc(GetSampleCFunc());
    @Keep
    private long mNativeContext = 0;
    public ShaderDrawFunc(long stdo) {
        mNativeContext = stdo;
    }
    private static native long GetSampleCFunc();
}
