/*
 * Decides whether the device meets the requirements (SDK 21 or later, plus GL3 and texture support
 * as reported by GlSupportCache) and caches the answer in cachedState. An A/B code gate is checked
 * on every call, before the cache.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.config2;

import android.os.Build;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.common.abtest.ABCodes;
import com.s10.camera.for_.galaxy.s10.common.utils.AbCodeUtil;
import com.s10.camera.for_.galaxy.s10.gl.support.GlSupportCache;

public class CameraSupportChecker {

    /**
     * -1 means not yet checked, 0 means unsupported and 1 means supported. resetCache sets it back
     * to -1.
     */
    private static int cachedState = -1;

    /**
     * 判断当前手机是否满足支持条件（结果会被缓存）
     */
    public static synchronized boolean isSupported() {
        // The gate runs before the cache is read, so a failing gate returns false and records 0
        // even after an earlier supported result.
        if (!AbCodeUtil.applyAbCodes(BaseApplication.a(), ABCodes.getFinalCodes())) {
            cachedState = 0;
            return false;
        }
        if (cachedState >= 0) {
            return cachedState == 1;
        }

        boolean isAndroidL = Build.VERSION.SDK_INT >= 21;
        boolean isGlSupported = GlSupportCache.isGl3Supported();
        boolean isTextureSupported = GlSupportCache.isTextureSupported();
        boolean isSupported = isAndroidL && isGlSupported && isTextureSupported;
        cachedState = isSupported ? 1 : 0;
        return cachedState == 1;
    }

    /**
     * 是否未经检测过
     */
    public static boolean isUnchecked() {
        // A failing gate reports the state as already checked, so callers go straight to
        // isSupported.
        if (!AbCodeUtil.applyAbCodes(BaseApplication.a(), ABCodes.getFinalCodes())) {
            return false;
        }
        return cachedState == -1;
    }

    public static void resetCache() {
        cachedState = -1;
    }

    //生成调试信息
    public static String buildDebugInfo() {
        // Reads the three checks fresh rather than from cachedState.
        boolean isAndroidL = Build.VERSION.SDK_INT >= 21;
        boolean isGlSupported = GlSupportCache.isGl3Supported();
        boolean isTextureSupported = GlSupportCache.isTextureSupported();

        StringBuilder sb = new StringBuilder();
        sb.append("").append("\n");
        sb.append("Android5.0及以上系统：" + (isAndroidL ? "" : "")).append("\n");
        sb.append("" + (isGlSupported ? "" : "")).append("\n");
        sb.append("浮点纹理的支持：" + (isTextureSupported ? "" : ""));
        return sb.toString();
    }

}
