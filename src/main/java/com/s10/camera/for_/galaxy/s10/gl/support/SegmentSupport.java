/*
 * Decides whether segmentation can run by combining the API level, two hardware switches and a GL3
 * probe, whose result is kept in static fields for the life of the process.
 */
package com.s10.camera.for_.galaxy.s10.gl.support;

import android.os.Build;

import com.renvozo.core.segment.MteSegmentRealtimeDetector;
import com.renvozo.library.util.Debug.Debug;

/**
 * 是否支持分割的gl相关判断
 */
public class SegmentSupport {
    private static boolean initialized;
    private static boolean gl3Supported;

    // 判断系统版本、硬件开关以及GL3是否都支持
    public static boolean isSegmentSupported() {
        // && short-circuits, so the GL3 probe runs only when the API level and both switches pass.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && HardwareSwitches.isSwitchThreeEnabled()
                && HardwareSwitches.isSwitchOneEnabled()
                && checkGl3Support();

        return supported;
    }

    public static synchronized boolean checkGl3Support() {
        if (!initialized) {
            try {
                gl3Supported = MteSegmentRealtimeDetector.checkGL3Support();
            } catch (Throwable throwable) {
                Debug.b(throwable);
                gl3Supported = false;
            }
            initialized = true;
        }
        return gl3Supported;
    }
}
