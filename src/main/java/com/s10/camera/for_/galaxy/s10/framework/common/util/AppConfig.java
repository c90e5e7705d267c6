package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * App-wide build settings, read once at start: version, debug build (the manifest's debuggable
 * flag), flavor (manifest meta-data "flavor", the store flavor "google" when absent) and the
 * developer switches kept in the "AppConfig" preferences table.
 */
public class AppConfig {

    private static final String FLAVOR_GOOGLE = "google";
    private static final String TABLE = "AppConfig";

    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;
    private String versionName = "";
    private int versionCode;
    private boolean debug;
    private String flavor = FLAVOR_GOOGLE;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            Bundle meta = info.metaData;
            if (meta != null && meta.getString("flavor") != null) {
                flavor = meta.getString("flavor");
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public static boolean isDebug() {
        return INSTANCE.debug;
    }

    /** Developer mode is a debug-build switch. */
    public static boolean isDeveloperMode() {
        return INSTANCE.debug && com.renvozo.library.util.d.SharedPreferencesUtils.get(TABLE, "KEY_DEVELOPER_MODE", false);
    }

    public static String getFlavor() {
        return INSTANCE.flavor;
    }

    public static boolean isGoogleFlavor() {
        return FLAVOR_GOOGLE.equals(getFlavor());
    }

    /** The application id the servers know the app by. */
    public static String getAppId() {
        return INSTANCE.context == null ? null : INSTANCE.context.getPackageName();
    }

    /** Debug override of the face detection mode, 0..5 (see FaceDetectorHelper); 2 is NORMAL. */
    public static int getDebugFaceDetectMode() {
        return com.renvozo.library.util.d.SharedPreferencesUtils.get(TABLE, "KEY_DEBUG_FACE_DETECT_MODE", 2);
    }

    public static float getDebugSmoothThreshold() {
        return com.renvozo.library.util.d.SharedPreferencesUtils.get(TABLE, "KEY_DEBUG_SMOOTH_THRESHOLD", 0.8f);
    }

    /** Country location needs no more than the coarse location. */
    public static boolean useCoarseLocation() {
        return true;
    }

    /** Store builds install updates from the store only. */
    public static boolean isApkDownloadDisabled() {
        return isGoogleFlavor();
    }
}
