package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.view.View;
import android.view.Window;

/**
 * Immersive full-screen: the navigation bar hides and comes back on a swipe.
 */
public class WindowUtils {

    public static void setImmersiveFlags(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
