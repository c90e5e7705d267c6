package com.s10.camera.for_.galaxy.s10.framework.common.util;

import com.renvozo.library.util.d.SharedPreferencesUtils;

/**
 * The camera screen's saved choices, in the "ScreenUtils" preferences table: aspect ratio (as the
 * AspectRatioEnum description), front or back camera, self-timer (0, 3 or 6 s), touch-to-shoot,
 * and polaroid mode (photos are saved in the background while shooting goes on).
 */
public class ScreenUtils {

    private static final String TABLE = "ScreenUtils";
    private static final String KEY_ASPECT_RATIO = "KEY_ASPECT_RATIO";
    private static final String KEY_FRONT_CAMERA = "KEY_FRONT_CAMERA";
    private static final String KEY_DELAY_TIME = "KEY_DELAY_TIME";
    private static final String KEY_TOUCH_LOCKED = "KEY_TOUCH_LOCKED";
    private static final String KEY_POLAROID = "KEY_POLAROID";
    private static final String KEY_FLASH_SUPPORTED = "KEY_FLASH_SUPPORTED";
    private static final String DEFAULT_ASPECT_RATIO = "SELF_CAMERA_FULL";

    public static String getAspectRatioDesc() {
        return SharedPreferencesUtils.get(TABLE, KEY_ASPECT_RATIO, DEFAULT_ASPECT_RATIO);
    }

    public static void setAspectRatioDesc(String desc) {
        SharedPreferencesUtils.put(TABLE, KEY_ASPECT_RATIO, desc);
    }

    public static String getAspectRatioValue() {
        return getAspectRatioDesc();
    }

    public static String getScreenRatio() {
        return getAspectRatioDesc();
    }

    public static String getCurrentRatio() {
        return getAspectRatioDesc();
    }

    public static String a() {
        return getAspectRatioDesc();
    }

    /** Whether the front camera is the one to open (the default for a selfie camera). */
    public static boolean b() {
        return SharedPreferencesUtils.get(TABLE, KEY_FRONT_CAMERA, true);
    }

    public static void saveFrontCamera(boolean front) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_FRONT_CAMERA, front);
    }

    /** The self-timer level the top bar cycles through (0, 3, 6) is saved here. */
    public static void saveFlashMode(int delayLevel) {
        SharedPreferencesUtils.put(TABLE, KEY_DELAY_TIME, delayLevel);
    }

    public static int getDelayTime() {
        return SharedPreferencesUtils.get(TABLE, KEY_DELAY_TIME, 0);
    }

    /** The touch-to-shoot switch of the top bar (saved under the name its caller uses). */
    public static void saveGridState(boolean show) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_TOUCH_LOCKED, show);
    }

    public static boolean isTouchLocked() {
        return SharedPreferencesUtils.get(TABLE, KEY_TOUCH_LOCKED, false);
    }

    public static void setFlashSupported(boolean supported) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_FLASH_SUPPORTED, supported);
    }

    public static boolean isPolaroidEnabled() {
        return SharedPreferencesUtils.get(TABLE, KEY_POLAROID, false);
    }

    public static void setPolaroidEnabled(boolean enabled) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_POLAROID, enabled);
    }

    public static boolean isPolaroidMode() {
        return isPolaroidEnabled();
    }

    /** Quick save is the polaroid mode's background saving. */
    public static boolean isQuickSaveOn() {
        return isPolaroidEnabled();
    }

    public static boolean isAsyncProcessEnabled() {
        return isPolaroidEnabled();
    }
}
