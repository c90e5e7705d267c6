package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.text.TextUtils;

/**
 * The installed version and comparisons of dotted version names ("1.2.10") against it.
 */
public class VersionUtil {

    public static int getVersionCode() {
        return AppConfig.getInstance().getVersionCode();
    }

    public static String getVersionName() {
        return AppConfig.getInstance().getVersionName();
    }

    /** True when version is a later release than the installed one. */
    public static boolean isNewerVersion(String version) {
        return isWellFormed(version) && isWellFormed(getVersionName())
                && compare(version, getVersionName()) > 0;
    }

    /** A version worth offering: well formed and later than the installed one. */
    public static boolean isValidVersion(String version) {
        return isNewerVersion(version);
    }

    private static boolean isWellFormed(String version) {
        return !TextUtils.isEmpty(version) && version.matches("\\d+(\\.\\d+)*");
    }

    /** Compares part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
