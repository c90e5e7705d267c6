/*
 * Caches two GL capability probes in the SharedPreferences table KEY_VIDEO_AR_UTIL_TABLE, so each
 * probe runs at most once while the stored values last. On the first call a method sees its _INIT
 * flag unset; it sets the flag, probes, stores the result and returns it. Later calls return the
 * stored result. Both methods are marked @WorkerThread, and isGl3Supported starts an offscreen GL
 * thread through GlInfo.
 */
package com.s10.camera.for_.galaxy.s10.gl.support;

import android.support.annotation.WorkerThread;

import com.renvozo.core.photosegment.MTPhotoSegment;
import com.renvozo.library.util.d.SharedPreferencesUtils;
import com.s10.camera.for_.galaxy.s10.bitmap.GlInfo;

public class GlSupportCache {
    // 判断GL支持的结果用一个缓存保存
    @WorkerThread
    public static boolean isGl3Supported() {
        boolean gl3SupportInitialized = SharedPreferencesUtils.get("KEY_VIDEO_AR_UTIL_TABLE", "KEY_GL_3_SUPPORT_INIT", false);
        if (!gl3SupportInitialized) {
            // The flag is set before probing, so if the probe throws or the process dies during
            // it, later calls find the flag set and return the stored default, false.
            SharedPreferencesUtils.putBoolean("KEY_VIDEO_AR_UTIL_TABLE", "KEY_GL_3_SUPPORT_INIT", true);
            // 真正查询一次
            GlInfo glInfo = new GlInfo();
            glInfo.queryGlInfo();
            boolean supported = glInfo.supportsGles3();
            // 保存一下
            SharedPreferencesUtils.putBoolean("KEY_VIDEO_AR_UTIL_TABLE", "KEY_GL_3_SUPPORT", supported);
            return supported;
        }

        // 之前查询过直接取结果
        return SharedPreferencesUtils.get("KEY_VIDEO_AR_UTIL_TABLE", "KEY_GL_3_SUPPORT", false);
    }

    @WorkerThread
    public static boolean isTextureSupported() {
        boolean gl3SupportInitialized = SharedPreferencesUtils.get("KEY_VIDEO_AR_UTIL_TABLE", "KEY_TEXTURE_SUPPORT_INIT", false);
        // Follows the same pattern under the TEXTURE keys, but probes with
        // MTPhotoSegment.checkGL3Support instead of GlInfo.
        if (!gl3SupportInitialized) {
            SharedPreferencesUtils.putBoolean("KEY_VIDEO_AR_UTIL_TABLE", "KEY_TEXTURE_SUPPORT_INIT", true);
            // 真正查询一次
            boolean supported = MTPhotoSegment.checkGL3Support();
            // 保存一下
            SharedPreferencesUtils.putBoolean("KEY_VIDEO_AR_UTIL_TABLE", "KEY_TEXTURE_SUPPORT", supported);
            return supported;
        }

        // 之前查询过直接取结果
        return SharedPreferencesUtils.get("KEY_VIDEO_AR_UTIL_TABLE", "KEY_TEXTURE_SUPPORT", false);
    }
}
