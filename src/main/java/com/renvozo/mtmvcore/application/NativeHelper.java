package com.renvozo.mtmvcore.application;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Native side application helper.
 *
 * @see com.renvozo.mtmvcore.application.MTMVCoreApplication
 * @see com.renvozo.mtmvcore.application.MTMVPlayer
 */
public class NativeHelper
{
    /**
     * Process-wide. Not reset, so the context is set only once per process.
     */
    private static boolean sInited = false;

    /**
     * Init MtMvPlayer native module. Only the first call has an effect.
     *
     * @param context The Context of the application.
     */
    public static void init(Context context)
    {
        if (!sInited)
        {
            nativeSetContext(context, context.getAssets());
            // The flag is set only after the native call returns, so a call that throws leaves the
            // module uninitialised and the next call tries again. Later calls with a different
            // Context are ignored.
            sInited = true;
        }
    }

    private static native void nativeSetContext(Context context, AssetManager assetManager);
}
