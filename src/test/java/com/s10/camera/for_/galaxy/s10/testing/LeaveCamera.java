package com.s10.camera.for_.galaxy.s10.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;

import org.robolectric.android.controller.ActivityController;

/**
 * Leaves the camera screen as the user does, pressing back until the screen finishes (the second
 * quick press exits), so the app releases the panel models and caches it keeps in process-wide
 * singletons; the next test then starts as a fresh process would.
 */
public final class LeaveCamera {

    private LeaveCamera() {
    }

    public static void byBack(ActivityController<SelfieCameraActivity> controller) throws Exception {
        SelfieCameraActivity activity = controller.get();
        for (int i = 0; i < 6 && !activity.isFinishing(); i++) {
            UiGuards.clear();
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
