/*
 * Each lookup goes through the application object that BaseApplication.a() returns.
 */
package com.renvozo.library.util.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;

/**
 * Stand-in for the utility library's resource lookup: strings, colors, dimensions and drawables
 * of the running application.
 */
public class ResourceUtils {

    public static Resources getResources() {
        return BaseApplication.a().getResources();
    }

    public static String getString(int resId) {
        return BaseApplication.a().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return BaseApplication.a().getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(BaseApplication.a(), resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(BaseApplication.a(), resId);
    }
}
