package com.renvozo.library.util.display;

import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Stand-in for the utility library's display helper: dp/sp to pixels and the screen size of the
 * running application's display.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        return BaseApplication.a().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
