/*
 * Reads the device's total RAM from the activity service and reports it in whole megabytes.
 * getMemorySize returns the same figure.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.renvozo.library.application.BaseApplication;

/**
 * Device memory in megabytes.
 */
public class MemoryUtils {

    /** Total RAM of the device, in MB. */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager) BaseApplication.a().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division drops the remainder, so 4,000,000,000 bytes gives 3814 MB rather than
        // 3814.7.
        return info.totalMem / (1024L * 1024L);
    }

    public static long getMemorySize() {
        return getTotalMemory();
    }
}
