package com.renvozo.library.util.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.renvozo.library.util.res.ResourceUtils;

/**
 * Stand-in for the utility library's short-named resource accessor: a() resources, a(id) color,
 * b(id) dimension, c(id) drawable, d(id) string; same lookups as {@link ResourceUtils}.
 */
public class b_2 {

    public static Resources a() {
        return ResourceUtils.getResources();
    }

    public static int a(int colorRes) {
        return ResourceUtils.getColor(colorRes);
    }

    public static float b(int dimenRes) {
        return ResourceUtils.getDimension(dimenRes);
    }

    public static Drawable c(int drawableRes) {
        return ResourceUtils.getDrawable(drawableRes);
    }

    public static String d(int stringRes) {
        return ResourceUtils.getString(stringRes);
    }
}
