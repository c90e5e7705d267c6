package com.s10.camera.for_.galaxy.s10.selfie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieLauncher;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.CameraSession;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Back on the camera screen: the first press only warns, a second one within 2 s leaves the
 * app and drops the launch data, so the next start loads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraExitTest {

    @After
    public void tearDown() throws Exception {
        CameraSession.end();
        // the click guard is real time: the next test's first click is a new user action
        UiGuards.clear();
    }

    private static void pressBack(SelfieCameraActivity activity) throws Exception {
        UiGuards.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void secondBackWithinTwoSecondsExitsAndDropsTheLaunchData() throws Exception {
        final SelfieCameraActivity activity = CameraScreen.launch().get();
        Idle.until("launch data loaded", () -> SelfieLauncher.isLaunched());
        ShadowToast.reset();

        pressBack(activity);
        assertEquals(activity.getString(R.string.common_one_more_click_finish), UiGuards.latestToast());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertTrue(activity.isFinishing());
        assertFalse(SelfieLauncher.isLaunched());
        assertNull(OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE));
    }
}
