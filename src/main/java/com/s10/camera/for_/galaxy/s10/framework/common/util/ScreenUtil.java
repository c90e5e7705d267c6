package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;

/**
 * Screen and storage facts: window and real screen size, tall ("full screen", beyond 16:9)
 * displays, the width the camera screen measured, external storage state and the album folder.
 */
public class ScreenUtil {

    /** Displays taller than 16:9 count as full-screen devices. */
    private static final float FULL_SCREEN_RATIO = 16f / 9f;

    private static int screenWidth;

    private static DisplayMetrics metrics() {
        return BaseApplication.a().getResources().getDisplayMetrics();
    }

    /** The window height available to the app, in pixels. */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The physical display height, bars included, in pixels. */
    public static int getRealScreenHeight() {
        WindowManager wm = (WindowManager) BaseApplication.a().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return Math.max(size.x, size.y);
    }

    public static int getScreenWidth() {
        return screenWidth > 0 ? screenWidth : metrics().widthPixels;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static boolean isFullScreenDevice() {
        WindowManager wm = (WindowManager) BaseApplication.a().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        int shortSide = Math.min(size.x, size.y);
        return shortSide > 0 && (float) Math.max(size.x, size.y) / shortSide > FULL_SCREEN_RATIO + 0.01f;
    }

    public static boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Photos go to the app's own album folder (DCIM/O2Cam). */
    public static boolean useAppAlbumDirectory() {
        return true;
    }

    /** The front camera's screen-light fallback for the flash is available. */
    public static boolean isTorchFallbackDisabled() {
        return false;
    }
}
