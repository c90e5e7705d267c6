/*
 * Base class for the native wrappers: loading the class loads the native libraries, and it keeps
 * the application Context used to reach assets. ndkInit initialises native code with that
 * Context's AssetManager; if the first attempt throws, it reloads the libraries and calls nInit
 * once more, letting a second failure propagate. trySyncRunNativeMethod applies the same
 * reload-and-retry to any native call, as InterFacePoint's constructor does. Libraries go through
 * ReLinker when the application singleton has a context, otherwise through System.loadLibrary.
 */
package com.renvozo.core.mbccore;

import android.content.Context;
import android.content.res.AssetManager;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;

public class MBCCoreConfigJni {

    /**
     * Set by ndkInit; getAssetManager prefers it over the application singleton's context.
     */
    private static Context applicationContext;

    static {
        loadMBCCoreLibrary();
    }

    private static native void nSetLogLevel(int mbcCoreLevel);

    private static native boolean nInit(Context context, AssetManager assetManager);

    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            NDebug.d("relinker", message);
        }
    };

    public enum MBCCoreLogLevelEnum {
        /**
         * Only the ordinal reaches native code, so reordering constants changes the level sent;
         * MBCCORE_LOG_LEVEL_DEBUG is sent as 2.
         */
        MBCCORE_LOG_LEVEL_ALL, MBCCORE_LOG_LEVEL_VERBOSE, MBCCORE_LOG_LEVEL_DEBUG, MBCCORE_LOG_LEVEL_INFO, MBCCORE_LOG_LEVEL_WARN, MBCCORE_LOG_LEVEL_ERROR, MBCCORE_LOG_LEVEL_FATAL, MBCCORE_LOG_LEVEL_OFF
    }

    /**
     * 初始化init之前需要检查so是否存在
     */
    public static boolean ndkInit(Context context) {
        // A null context returns false without touching native code or applicationContext.
        if (context != null) {
            applicationContext = context.getApplicationContext();
            try {
                return nInit(context, context.getAssets());
            } catch (Exception | UnsatisfiedLinkError e) {
                loadMBCCoreLibrary();
                return nInit(context, context.getAssets());
            }
        }

        return false;
    }

    public static void setLogLevel(MBCCoreLogLevelEnum level) {
        nSetLogLevel(level.ordinal());
    }

    public static AssetManager getAssetManager() {
        Context context = applicationContext;
        // Returns null only when neither ndkInit nor the application singleton has supplied a
        // context.
        if (context == null) {
            if (MteApplication.getInstance().getContext() == null) {
                return null;
            }
            context = MteApplication.getInstance().getContext();
        }
        return context.getAssets();
    }

    /**
     * 有Context时通过ReLinker加载so，否则使用System.loadLibrary
     */
    private static void loadMBCCoreLibrary() {
        // mbccore is loaded last in both branches, after the libraries listed before it.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "gnustl_shared");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtnn");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "MTSkin");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "fftw3");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mbccore");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mtnn");
            System.loadLibrary("fftw3");
            System.loadLibrary("MTSkin");
            System.loadLibrary("mttypes");
            System.loadLibrary("mtimageloader");
            System.loadLibrary("mbccore");
        }
    }

    /**
     * 同步执行本地方法，找不到本地方法时重新加载so后再执行一次
     */
    public static void trySyncRunNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError e) {
            loadMBCCoreLibrary();
            runnable.run();
        }
    }
}
