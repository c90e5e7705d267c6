package com.s10.camera.for_.galaxy.s10.selfie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.api.ServerHost;
import com.s10.camera.for_.galaxy.s10.setting.util.UpdateServer;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.CameraSession;
import com.s10.camera.for_.galaxy.s10.testing.Idle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a later start (not the first run) opening the camera asks the update server, whose first
 * request races the core-user request for the shared HTTP executor: a newer release offers the
 * update dialog. Opening the camera again in the same session asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraUpdateCheckTest {

    private final UpdateServer server = new UpdateServer();

    @After
    public void tearDown() throws Exception {
        server.stop();
        CameraSession.end();
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.iv_upgrade_title_bg) != null ? dialog : null;
    }

    @Test
    public void cameraOpenOnALaterStartOffersTheNewerReleaseOncePerSession() throws Exception {
        server.start();
        server.setRelease(7, "9.9", "Faster camera", false);
        ServerHost.setApiHost(server.getBaseUrl());
        // Robolectric's start was the first run; this is a second start of the same version.
        RuntimeEnvironment.getApplication().onCreate();

        ActivityController<SelfieCameraActivity> camera = CameraScreen.launch();
        Idle.until("update dialog", () -> updateDialog() != null);
        assertEquals("Faster camera", ((TextView) updateDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(1, server.getChecks().size());

        updateDialog().findViewById(R.id.btn_negative).performClick();
        camera.pause().stop().destroy();
        CameraScreen.launch();
        // A check, had one started with the camera, has reached the server once its thread is gone.
        Idle.until("no update check running", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "update-check".equals(thread.getName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
        assertEquals(1, server.getChecks().size());
    }
}
