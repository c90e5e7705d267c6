/*
 * Builds the camera screen with chosen permissions denied through Robolectric's application
 * shadow. The test then answers the screen's last permission request by hand, the way the system
 * dialog would. After that it checks which explanation dialog is showing and whether the fed
 * camera is previewing. The fed camera can also be set busy so that opening it fails, which makes
 * the retry dialog appear.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.CameraSession;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The camera screen asks for the permissions it lacks: a denied camera or storage permission
 * shows its dialog, granting the camera opens it; a camera that fails to open offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraPermissionTest {

    @After
    public void tearDown() throws Exception {
        CameraSession.end();
        // the click guard is real time: the next test's first click is a new user action
        UiGuards.clear();
    }

    /** Starts the camera screen with the given permissions denied (the rest granted). */
    private static SelfieCameraActivity launchWithout(String... denied) {
        // The fed camera is installed before the activity is built, so the screen opens it and not
        // the platform camera.
        FedCamera.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(denied);
        // The screen is built directly rather than through CameraScreen.launch, so the denied
        // permissions are already in effect when it starts.
        return Robolectric.buildActivity(SelfieCameraActivity.class, CameraScreen.launcherIntent()).setup().get();
    }

    /** Answers the screen's last permission request as the user did, granting the given ones. */
    private static void answer(SelfieCameraActivity activity, String... granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        // Grants are recorded on the application before the result is delivered, so permission
        // checks inside the callback see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // One result per requested permission, in the same order. For a request of CAMERA and
        // WRITE_EXTERNAL_STORAGE with only CAMERA granted, the results are GRANTED, DENIED. With
        // nothing granted, every result is DENIED.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Arrays.asList(granted).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result is delivered with the request's own code, so the screen matches it to the
        // request it made.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static String shownDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a clear message if no dialog was ever shown, before the TextView cast.
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void deniedCameraShowsTheCameraDialog() throws Exception {
        SelfieCameraActivity activity = launchWithout(Manifest.permission.CAMERA);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        assertFalse(FedCamera.previewing());

        // Answering with no grants denies every permission in the request.
        answer(activity);
        assertEquals(activity.getString(R.string.common_camera_permission_tip), shownDialogMessage());
        assertFalse(FedCamera.previewing());
    }

    @Test
    public void grantedCameraOpensTheCamera() throws Exception {
        SelfieCameraActivity activity = launchWithout(Manifest.permission.CAMERA);
        assertFalse(FedCamera.previewing());

        answer(activity, Manifest.permission.CAMERA);
        Idle.until("camera previewing after the grant", () -> FedCamera.previewing());
    }

    @Test
    public void deniedStorageShowsTheStorageDialog() throws Exception {
        SelfieCameraActivity activity = launchWithout(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is the only permission denied, so the camera still previews before the request
        // is answered.
        Idle.until("camera previewing", () -> FedCamera.previewing());

        answer(activity);
        assertEquals(activity.getString(R.string.common_storage_permission_tip), shownDialogMessage());
    }

    @Test
    public void cameraThatFailsToOpenOffersARetryThatOpensIt() throws Exception {
        FedCamera.install();
        // With the camera busy, the screen's first attempt to open it fails.
        FedCamera.setBusy(true);
        SelfieCameraActivity activity =
                Robolectric.buildActivity(SelfieCameraActivity.class, CameraScreen.launcherIntent()).setup().get();
        Idle.until("the open-failed dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.selfie_camera_open_failed_dialog_msg), shownDialogMessage());
        assertFalse(FedCamera.previewing());

        // The camera is made free before the retry, so the positive button's new open attempt
        // succeeds.
        FedCamera.setBusy(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Idle.until("camera previewing after the retry", () -> FedCamera.previewing());
    }
}
