package com.s10.camera.for_.galaxy.s10.selfie.util;

import com.renvozo.library.util.d.SharedPreferencesUtils;

/**
 * Body-slim settings of the selfie camera, kept in preferences.
 */
public class SelfieUtil {
    private static final String TABLE = "SP_SelfieSPManager";
    private static final String KEY_SLIM_ENABLED = "KEY_SLIM_ENABLED";
    private static final String KEY_TOGGLE_STATE = "KEY_TOGGLE_STATE";
    private static final String KEY_BODY_SLIM_LEVEL = "KEY_BODY_SLIM_LEVEL";

    public static boolean isSlimEnabled() {
        return SharedPreferencesUtils.getBoolean(TABLE, KEY_SLIM_ENABLED, true);
    }

    public static void setSlimEnabled(boolean enabled) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_SLIM_ENABLED, enabled);
    }

    public static boolean getToggleState() {
        return SharedPreferencesUtils.getBoolean(TABLE, KEY_TOGGLE_STATE, true);
    }

    public static void setToggleState(boolean state) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_TOGGLE_STATE, state);
    }

    public static int getBodySlimLevel() {
        return SharedPreferencesUtils.get(TABLE, KEY_BODY_SLIM_LEVEL, 0);
    }

    public static void setBodySlimLevel(int level) {
        SharedPreferencesUtils.put(TABLE, KEY_BODY_SLIM_LEVEL, level);
    }

    /**
     * The saved level, applied when the body-slim effect is first loaded.
     */
    public static int getDefaultBodySlimLevel() {
        return getBodySlimLevel();
    }

    /**
     * The skeleton style shown on the preview follows the body-slim level.
     */
    public static int getCurrentStyle() {
        return getBodySlimLevel();
    }

    /**
     * Whether the skeleton (body-slim) effect is switched on.
     */
    public static boolean getSkeletonConfig() {
        return isSlimEnabled();
    }
}
