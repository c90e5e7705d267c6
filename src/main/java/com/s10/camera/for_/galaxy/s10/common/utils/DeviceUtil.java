/*
 * Small device and app state checks: a model-name match, whether this app's task is in front, and
 * whether the screen is on. Each returns false when the system service or data it needs is
 * missing.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.c.DeviceHelper;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;

import java.util.List;

/**
 * device util
 */

public class DeviceUtil {
    public static boolean isOppoDevice(){
        // The value checked is the device model, and the match is case-sensitive, so "OPPO A5"
        // gives true and "oppo a5" gives false.
        String brand = DeviceHelper.getDeviceModel();
        if (!TextUtils.isEmpty(brand)){

            if (brand.contains("OPPO")) {
                return true;
            }
        }
        return false;
    }
    /**
     * 当前应用是否是运行在前台
     */
    public static boolean isAppOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasksInfo = null;
        try {
            // Only the top task is requested. Any exception is passed to Debug.c and leaves
            // tasksInfo null, which gives false.
            tasksInfo = activityManager.getRunningTasks(1);
        } catch (Exception e) {
            Debug.c(e);
        }
        if (tasksInfo != null && tasksInfo.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = tasksInfo.get(0);
            if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
                String packageName = runningTaskInfo.topActivity.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    return packageName
                            .equals(context.getPackageName());
                }
            }
        }
        return false;
    }
    /**
     * 屏幕是否开启
     */
    public static boolean isScreenOn() {
        // Uses the application instance rather than a caller's context, so the method takes no
        // argument.
        PowerManager powerManager = (PowerManager) OxygenApplication.getInstance()
                .getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }
        return powerManager.isScreenOn();
    }
}
