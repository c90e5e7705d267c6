package com.renvozo.library.util.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.renvozo.library.util.res.ResourceUtils;

/**
 * Stand-in for the utility library's short resource accessor: getResources(), getColor(id),
 * getDimension(id), getDrawable(id), getString(id); same lookups as {@link ResourceUtils}.
 */
public class ResUtils {

    public static Resources getResources() {
        return ResourceUtils.getResources();
    }

    public static int getColor(int colorRes) {
        return ResourceUtils.getColor(colorRes);
    }

    public static float getDimension(int dimenRes) {
        return ResourceUtils.getDimension(dimenRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ResourceUtils.getDrawable(drawableRes);
    }

    public static String getString(int stringRes) {
        return ResourceUtils.getString(stringRes);
    }
}
