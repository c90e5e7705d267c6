/*
 * Java handle around a native object: the static block loads the native library and runs
 * native_init, the constructor hands its pointer to native_setup, and finalize calls
 * native_finalize.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.glx.utils.GlxNativesLoader;

public class BaseTailFactory {
    static {
        GlxNativesLoader.load();
        native_init();
    }

    private static native void native_init();
    @Keep
    protected long mNativeContext = 0;
    protected BaseTailFactory(long nativeT) {
        native_setup(nativeT);
    }
    private native void native_setup(long nativeT);

    private native void native_finalize();

    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }
}
