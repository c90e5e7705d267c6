/*
 * Shows a short custom-styled toast, at the bottom or centered, for a host that is an Activity or
 * a support or platform Fragment. Every call first checks one shared timestamp, then resolves the
 * host's Activity, rebuilds the static toast from the common toast layout, sets the text and
 * gravity, and shows it. The four public methods differ only in the type of the text and in
 * position.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.framework.R;

/**
 * Toast 工具类，500ms 内的重复调用会被忽略
 */

public class ToastUtil {

    /**
     * Offset above the bottom edge for showToast: 40dp, converted to pixels once when the class
     * loads.
     */
    private static final int bottomMargin = com.renvozo.library.util.c.DeviceHelper.dpToPx(40.0F);

    private static Toast toast = null;
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns null for any other type and for a Fragment not attached to an Activity; callers then
     * return without showing anything.
     */
    private static Activity getActivity2(Object arg) {
        if (arg instanceof Activity) {
            return (Activity) arg;
        } else if (arg instanceof Fragment) {
            return ((Fragment) arg).getActivity();
        } else if (arg instanceof android.app.Fragment) {
            return ((android.app.Fragment) arg).getActivity();
        }
        return null;
    }

    /**
     * Called on every show, so each toast gets a fresh view and a new Toast that replaces the
     * static one. The view is 70% opaque, and the Toast is built on BaseApplication.a().
     */
    private static synchronized void initToast(Activity ac) {
        View toastView = LayoutInflater.from(BaseApplication.a()).inflate(R.layout.common_toast_layout, (ViewGroup) ac.findViewById(R.id.custom_toast_container));
        toastView.setAlpha(0.7f);
        toast = new Toast(BaseApplication.a());
        toast.setView(toastView);
    }

    // 上一次toast显示的时间
    private static long lastShowTime = 0;

    public static void showToast(Object host, int textId) {
        long curTime = System.currentTimeMillis();
        // The window is shared by all four methods. For example, showToast at 1000ms and then
        // showCenterToast at 1300ms drops the second call, since 300 < 500. lastShowTime is
        // updated before the host is checked, so a call with no usable Activity still starts the
        // window.
        if (curTime - lastShowTime < 500) {
            return;
        }
        lastShowTime = curTime;
        // Any exception from resolving, inflating or showing is printed and swallowed, so callers
        // never get one from these methods.
        try {

            Activity ac = getActivity2(host);
            if (ac == null) {
                return;
            }

            initToast(ac);

            // If the inflated view has no tv_toast_text, the toast is shown without setting its
            // text.
            TextView tv = (TextView) toast.getView().findViewById(R.id.tv_toast_text);
            if (tv != null) {
                tv.setText(textId);
            }

            toast.setGravity(Gravity.BOTTOM, 0, bottomMargin);

            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Object host, String text) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastShowTime < 500) {
            return;
        }
        lastShowTime = curTime;
        try {
            Activity ac = getActivity2(host);
            if (ac == null) {
                return;
            }

            initToast(ac);

            TextView tv = (TextView) toast.getView().findViewById(R.id.tv_toast_text);
            if (tv != null) {
                tv.setText(text);
            }

            toast.setGravity(Gravity.BOTTOM, 0, bottomMargin);

            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCenterToast(Object host, int textId) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastShowTime < 500) {
            return;
        }
        lastShowTime = curTime;
        try {
            Activity ac = getActivity2(host);
            if (ac == null) {
                return;
            }

            initToast(ac);

            TextView tv = (TextView) toast.getView().findViewById(R.id.tv_toast_text);
            if (tv != null) {
                tv.setText(textId);
            }

            // Centered variants use zero offsets and are otherwise the same as showToast.
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCenterToast(Object host, String text) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastShowTime < 500) {
            return;
        }
        lastShowTime = curTime;
        try {
            Activity ac = getActivity2(host);
            if (ac == null) {
                return;
            }

            initToast(ac);

            TextView tv = (TextView) toast.getView().findViewById(R.id.tv_toast_text);
            if (tv != null) {
                tv.setText(text);
            }

            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
