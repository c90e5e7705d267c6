package com.s10.camera.for_.galaxy.s10.selfie.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraBottomFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraTopFragment;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraPresenter;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher intent opens the camera screen: the front camera is open and previewing, its
 * frames reach face detection, and the top and bottom bars are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraActivityTest {

    @Test
    public void launcherIntentOpensTheCameraWithPreviewFaceDetectionAndBars() throws Exception {
        SelfieCameraActivity activity = CameraScreen.launch().get();

        assertTrue(FedCamera.previewing());
        assertTrue(FedCamera.front());
        SelfieCameraPresenter presenter = (SelfieCameraPresenter) activity.getPresenter();

        // The capture gate: permission accepted, camera state free, preview running.
        assertTrue(presenter.getProcessor().isCameraReady());

        // Frames go detection manager -> FaceDetectorHelper -> FaceDetectPresenter -> mode helper,
        // which keeps them while a capture wants face data.
        final TakeModeHelper helper = (TakeModeHelper) presenter.getHelper().getCurrentHelper();
        helper.setFaceDataEnabled(true);
        assertTrue(FedCamera.feed(2));
        Idle.until("face data of a fed frame", () -> helper.getFaceData() != null);

        Fragment top = activity.getSupportFragmentManager().findFragmentByTag(SelfieCameraTopFragment.TAG);
        Fragment bottom = activity.getSupportFragmentManager().findFragmentByTag(SelfieCameraBottomFragment.TAG);
        assertTrue(top.getView().isShown());
        assertTrue(bottom.getView().isShown());
    }
}
