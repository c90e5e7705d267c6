package com.renvozo.core;

import android.content.Context;

/**
 * Stand-in for the real-time effect library's native configuration: keeps the log level and the
 * context it is initialised with; no library is loaded.
 */
public class MTRtEffectConfigJNI {

    public enum MTRtEffectLogLevel {
        MTRTEFFECT_LOG_LEVEL_ALL, MTRTEFFECT_LOG_LEVEL_VERBOSE, MTRTEFFECT_LOG_LEVEL_DEBUG, MTRTEFFECT_LOG_LEVEL_INFO,
        MTRTEFFECT_LOG_LEVEL_WARN, MTRTEFFECT_LOG_LEVEL_ERROR, MTRTEFFECT_LOG_LEVEL_FATAL, MTRTEFFECT_LOG_LEVEL_OFF
    }

    private static MTRtEffectLogLevel logLevel = MTRtEffectLogLevel.MTRTEFFECT_LOG_LEVEL_ALL;
    private static Context context;

    public static void setLogLevel(MTRtEffectLogLevel level) {
        logLevel = level;
    }

    public static MTRtEffectLogLevel getLogLevel() {
        return logLevel;
    }

    public static boolean ndkInit(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
        return ctx != null;
    }
}
