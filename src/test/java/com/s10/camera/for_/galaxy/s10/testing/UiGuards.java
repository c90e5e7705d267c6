package com.s10.camera.for_.galaxy.s10.testing;

import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The app's double-click guard and toast throttle are process-wide clocks (500 ms, real time);
 * a test that clicks or toasts again as a new user action clears them first.
 */
public final class UiGuards {

    private UiGuards() {
    }

    public static void clear() throws Exception {
        for (Field f : new Field[]{AbsOxygenMvpBaseActivity.class.getDeclaredField("lastClickTime2"),
                ToastUtil.class.getDeclaredField("lastShowTime"),
                MvpBaseActivity.class.getDeclaredField("lastClickTime")}) {
            f.setAccessible(true);
            f.setLong(null, 0L);
        }
    }

    /** Text of the latest toast (ToastUtil's custom view), or null when none was shown. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView text = (TextView) toast.getView().findViewById(R.id.tv_toast_text);
        return text == null ? null : text.getText().toString();
    }
}
