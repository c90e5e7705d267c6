/*
 * Stores one boolean flag in the ConfirmSPManager preferences. A read returns true until
 * setShowBlurTip writes a value.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import com.renvozo.library.util.d.SharedPreferencesUtils;

public class BlurTipPrefs {
    public static void setShowBlurTip(boolean showBlurTip) {
        SharedPreferencesUtils.putBoolean("ConfirmSPManager", "KEY_SHOW_BLUR_TIP", showBlurTip);
    }

    public static boolean isShowBlurTip() {
        return SharedPreferencesUtils.getBoolean("ConfirmSPManager", "KEY_SHOW_BLUR_TIP", true);
    }
}
