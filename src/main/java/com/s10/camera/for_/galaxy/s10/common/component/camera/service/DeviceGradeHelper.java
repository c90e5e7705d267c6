/*
 * Maps total memory, SDK level and screen width to a render DeviceGrade, computed on the first
 * getDeviceGrade call and kept in a static field for every later call.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.os.Build;

import com.renvozo.core.MTRtEffectRender;
import com.s10.camera.for_.galaxy.s10.framework.common.util.MemoryUtils;

public class DeviceGradeHelper {
    private static MTRtEffectRender.DeviceGrade deviceGrade = null;

    public static MTRtEffectRender.DeviceGrade getDeviceGrade() {
        if (deviceGrade == null) {
            detectDeviceGrade();
        }
        return deviceGrade;
    }

    /**
     * True for memory from 2048 up to 4095 on SDK 19 or later.
     */
    public static boolean isMidRange(long j) {
        return !isLowEnd(j) && j < 4096;
    }

    // Grades the device by total memory and screen width.
    private static void detectDeviceGrade() {
        long memory = MemoryUtils.getTotalMemory();
        // Any screen width under 720 forces Low, whatever the memory.
        if (isLowEnd(memory) || com.renvozo.library.util.c.DeviceHelper.getScreenWidth() < 720) {
            deviceGrade = MTRtEffectRender.DeviceGrade.DeviceGrade_Low;
        } else if (isMidRange(memory)
                && (720 <= com.renvozo.library.util.c.DeviceHelper.getScreenWidth() && com.renvozo.library.util.c.DeviceHelper.getScreenWidth() < 1080)) {
            deviceGrade = MTRtEffectRender.DeviceGrade.DeviceGrade_Middle;
        } else if (isHighEnd(memory) && com.renvozo.library.util.c.DeviceHelper.getScreenWidth() >= 1080) {
            deviceGrade = MTRtEffectRender.DeviceGrade.DeviceGrade_Hight;
        } else if (deviceGrade == null) {
            deviceGrade = MTRtEffectRender.DeviceGrade.DeviceGrade_Unknow;
        }
    }

    public static boolean isHighEnd(long j) {
        return j >= 4096;
    }

    private static boolean isLowEnd(long j) {
        // An SDK below 19 counts as low end whatever the memory.
        return Build.VERSION.SDK_INT < 19 || j < 2048;
    }
}
