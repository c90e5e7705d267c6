package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and edge-to-edge helpers: the screens draw under a transparent status bar and place
 * their top controls below it themselves.
 */
public class ViewUtils {

    /** Dark status bar icons when darkIcons, light ones otherwise. */
    public static void setStatusBar(Activity activity, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** A transparent status bar the content is drawn under. */
    public static void setStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void adaptStatusBar(Activity activity, boolean darkIcons) {
        setStatusBar(activity.getWindow());
        setStatusBar(activity, darkIcons);
    }

    /** Whether the view is kept clear of the system bars (fitsSystemWindows). */
    public static void configure(View view, boolean fitSystemWindows) {
        if (view != null) {
            view.setFitsSystemWindows(fitSystemWindows);
        }
    }

    /** Content views are laid out edge to edge. */
    public static void adaptView(View view) {
        configure(view, false);
    }

    public static void setupView(View view) {
        configure(view, false);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The height of a top bar: the status bar plus the standard 48dp action bar row. */
    public static int getTopBarHeight(Context context) {
        return getStatusBarHeight(context) + (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
