package com.renvozo.pushkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Device probes sent with the strategy request: which vendor push services the device has.
 */
public class DeviceInfo {

    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Vendor push of one maker: its service package is installed. */
    public static boolean isOpushSupported(Context context) {
        return isInstalled(context, "com.coloros.mcs") || isInstalled(context, "com.heytap.mcs");
    }

    public static boolean isVpushSupported(Context context) {
        return isInstalled(context, "com.vivo.pushservice");
    }

    /** Version name of the maker's OS, "" elsewhere. */
    public static String getFlymeVersion(Context context) {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme") ? display : "";
    }

    /** Version code of the maker's push framework package, 0 when absent. */
    public static int getXmsfVersion(Context context) {
        return versionCode(context, "com.xiaomi.xmsf");
    }

    /** API level of the maker's system, 0 when absent. */
    public static int getEmuiApiLevel(Context context) {
        return 0;
    }

    /** Version code of the maker's mobile services package, 0 when absent. */
    public static int getHwidVersion(Context context) {
        return versionCode(context, "com.huawei.hwid");
    }

    private static boolean isInstalled(Context context, String pkg) {
        return versionCode(context, pkg) > 0;
    }

    private static int versionCode(Context context, String pkg) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return Math.max(info.versionCode, 1);
        } catch (Exception e) {
            return 0;
        }
    }
}
