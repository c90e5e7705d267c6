package com.s10.camera.for_.galaxy.s10.selfie.util;

import com.renvozo.library.util.d.c;

/**
 * Both methods use store "ConfirmSPManager" and key "KEY_SHOW_BLUR_TIP"; renaming one splits them.
 */
public class BlurTipPrefs {
    public static void setShowBlurTip(boolean showBlurTip) {
        c.c("ConfirmSPManager", "KEY_SHOW_BLUR_TIP", showBlurTip);
    }

    public static boolean isShowBlurTip() {
        return c.b("ConfirmSPManager", "KEY_SHOW_BLUR_TIP", true);
    }
}
