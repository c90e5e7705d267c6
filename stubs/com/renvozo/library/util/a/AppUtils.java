package com.renvozo.library.util.a;

import android.content.pm.PackageManager;

import com.renvozo.library.application.BaseApplication;

/**
 * Stand-in for the utility library's app helper: isAppInstalled(package) tells whether that app is installed.
 */
public class AppUtils {

    public static boolean isAppInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            BaseApplication.a().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
