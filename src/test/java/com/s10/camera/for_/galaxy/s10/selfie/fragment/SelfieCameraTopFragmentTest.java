/*
 * Each test launches the camera screen on the fed camera and clicks top-bar controls through a
 * helper that clears the click guard first. The results are read from three places: the fed
 * camera's parameters, the saved settings through ScreenUtils, and the camera controller reached
 * through the screen's presenter. Actions that restart the preview are followed by waiting for
 * previewing, feeding frames and waiting until the controller reports ready, and only then does
 * the next action run. Settings persistence is shown by destroying the screen, ending the session
 * and launching again.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegaterImpl;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateService;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.IPictureConfirmContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.PictureConfirmFragment;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraPresenter;
import com.s10.camera.for_.galaxy.s10.setting.activity.SettingActivity;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.CameraSession;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The camera screen's top bar: switching cameras, the preview ratio, the flash, the self-timer,
 * touch-to-shoot and quick-save settings, the settings page, and tap-to-focus on the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraTopFragmentTest {

    @After
    public void tearDown() throws Exception {
        CameraSession.end();
        // the click guard is real time: the next test's first click is a new user action
        UiGuards.clear();
    }

    /**
     * Each click clears the guard, so quick successive clicks in a test are all handled.
     */
    private static void click(SelfieCameraActivity activity, int id) throws Exception {
        UiGuards.clear();
        activity.findViewById(id).performClick();
    }

    private static CameraController camera(SelfieCameraActivity activity) {
        // The controller is reached through the presenter. This assumes the screen's presenter is
        // a SelfieCameraPresenter.
        return ((SelfieCameraPresenter) activity.getPresenter()).getProcessor();
    }

    /** Waits for the preview (restarted by a change) and hands it frames, as a user sees it going on. */
    private static void nextFrames(final SelfieCameraActivity activity) throws Exception {
        Idle.until("camera previewing", () -> FedCamera.previewing());
        // Three frames are fed after the restart. The controller reports ready only after frames
        // arrive, which is why the wait follows.
        FedCamera.feed(3);
        Idle.until("camera ready again", () -> camera(activity).isCameraReady());
    }

    /** Switches to the other camera and waits until it previews and its first frames arrive. */
    private static void switchCamera(final SelfieCameraActivity activity, final boolean front) throws Exception {
        click(activity, R.id.ibtn_selfie_switch_camera);
        Idle.until("the other camera previewing", () -> FedCamera.previewing() && FedCamera.front() == front);
        nextFrames(activity);
    }

    /** Where the preview shows: the camera lays the filter name's block over it. */
    private static Rect shown(SelfieCameraActivity activity) {
        View block = (View) activity.findViewById(R.id.v_selfie_dividing_line).getParent();
        // The rectangle is in the parent's coordinates: top is measured from the camera layout's
        // top.
        return new Rect(block.getLeft(), block.getTop(), block.getRight(), block.getBottom());
    }

    private static String text(SelfieCameraActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchButtonOpensTheOtherCameraAndSavesTheFacing() throws Exception {
        SelfieCameraActivity activity = CameraScreen.launch().get();
        assertTrue(FedCamera.front());

        switchCamera(activity, false);
        assertFalse(ScreenUtils.b());

        switchCamera(activity, true);
        assertTrue(ScreenUtils.b());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void ratioButtonsSaveTheRatioAndLayOutThePreview() throws Exception {
        final SelfieCameraActivity activity = CameraScreen.launch().get();
        final MTCameraLayout layout = activity.findViewById(R.id.mt_selfie_camera_layout);

        click(activity, R.id.if_selfie_top_ratio_1_1);
        assertEquals(CameraDelegater.AspectRatioEnum.RATIO_1_1.getDesc(), ScreenUtils.getAspectRatioDesc());
        MTCamera.PreviewParams params = camera(activity).getDelegater().getCamera().getPreviewParams();
        assertEquals(MTCamera.AspectRatio.RATIO_1_1, params.aspectRatio);
        // The preview parameters carry the top margin that CameraDelegaterImpl defines for the
        // square ratio.
        assertEquals(CameraDelegaterImpl.getTopMargin(CameraDelegater.AspectRatioEnum.RATIO_1_1), params.previewMarginTop);
        Idle.until("a square preview below the top margin", () -> {
            Rect shown = shown(activity);
            return shown.width() > 0 && shown.width() == shown.height()
                    && shown.top == CameraDelegaterImpl.getTopMargin(CameraDelegater.AspectRatioEnum.RATIO_1_1);
        });

        // The preview restarts after a ratio change, so the next click waits until frames flow
        // again.
        nextFrames(activity);
        click(activity, R.id.if_selfie_top_ratio_3_4);
        assertEquals(CameraDelegater.AspectRatioEnum.RATIO_4_3.getDesc(), ScreenUtils.getAspectRatioDesc());
        Idle.until("a 3:4 preview", () -> {
            Rect shown = shown(activity);
            // A one-pixel tolerance allows for rounding. A width of 300 accepts heights from 399
            // to 401.
            return shown.width() > 0 && Math.abs(shown.height() - shown.width() * 4 / 3) <= 1;
        });

        nextFrames(activity);
        click(activity, R.id.if_selfie_top_ratio_16_9);
        assertEquals(CameraDelegater.AspectRatioEnum.FULL_SCREEN.getDesc(), ScreenUtils.getAspectRatioDesc());
        // Full screen means the block starts at the top and is as tall as the camera layout.
        Idle.until("the preview filling the screen", () -> shown(activity).top == 0
                && shown(activity).height() == layout.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flashTurnsOnAndOffOnTheFrontCameraAndTorchOnTheBack() throws Exception {
        ActivityController<SelfieCameraActivity> controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        click(activity, R.id.ibtn_selfie_more_open);
        String lit = activity.getString(R.string.icon_selfie_top_setting_flash_light);

        // On the front camera the first click sets FLASH_MODE_ON, and the second click turns it
        // off again.
        click(activity, R.id.ll_selfie_top_setting_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, FedCamera.current().getParameters().getFlashMode());
        assertEquals(lit, text(activity, R.id.if_selfie_top_setting_flash));

        click(activity, R.id.ll_selfie_top_setting_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, FedCamera.current().getParameters().getFlashMode());
        assertFalse(lit.equals(text(activity, R.id.if_selfie_top_setting_flash)));

        // On the back camera the same button sets torch mode instead, and it shows the same lit
        // icon.
        switchCamera(activity, false);
        click(activity, R.id.ll_selfie_top_setting_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FedCamera.current().getParameters().getFlashMode());
        assertEquals(lit, text(activity, R.id.if_selfie_top_setting_flash));

        // the shot is taken with the light on, and the setting stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(activity, R.id.cabtn_selfie_camera_action);
        // Right after the shutter click the controller is BUSY, and torch mode is still set on
        // both the camera and the state service.
        assertEquals(CameraStateService.CameraStateEnum.BUSY, camera(activity).getStateService().getCameraState());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FedCamera.current().getParameters().getFlashMode());
        assertEquals(CameraDelegater.FlashModeEnum.TORCH, camera(activity).getStateService().getFlashMode());

        // the shot ends with its photo on the confirm page before the user leaves the camera
        Idle.until("the shot's confirm page with its photo", () -> {
            // A frame is fed on each poll, so the capture keeps receiving frames until the confirm
            // page appears.
            FedCamera.feed(1);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_confirm);
            return page instanceof PictureConfirmFragment && page.getView() != null
                    && ((IPictureConfirmContract.PictureConfirmPresenter) ((PictureConfirmFragment) page).getPresenter()).isRecording();
        });
        // The screen is torn down only after the confirm page is up, so the shot completes first.
        controller.pause().stop().destroy();
    }

    @Test
    public void frontCameraWithoutAFlashDimsTheFlashButtonAndSaysSo() throws Exception {
        FedCamera.install();
        // The front camera's flash modes are removed and the camera is released before the screen
        // opens it, so the screen finds no flash support.
        Camera front = Camera.open(0);
        front.getParameters().remove("flash-mode-values");
        front.release();
        SelfieCameraActivity activity =
                Robolectric.buildActivity(SelfieCameraActivity.class, CameraScreen.launcherIntent()).setup().get();
        nextFrames(activity);

        click(activity, R.id.ibtn_selfie_more_open);
        // The missing flash shows as a dimmed icon.
        assertTrue(activity.findViewById(R.id.if_selfie_top_setting_flash).getAlpha() < 1f);
        String before = FedCamera.current().getParameters().getFlashMode();
        click(activity, R.id.ll_selfie_top_setting_flash);
        assertEquals(activity.getString(R.string.selfie_front_flash_no_support), UiGuards.latestToast());
        // The click only shows the toast; the flash mode on the camera is unchanged.
        assertEquals(before, FedCamera.current().getParameters().getFlashMode());
    }

    @Test
    public void timerTouchToShootAndQuickSaveAreSavedForTheNextStart() throws Exception {
        ActivityController<SelfieCameraActivity> first = CameraScreen.launch();
        SelfieCameraActivity activity = first.get();
        click(activity, R.id.ibtn_selfie_more_open);

        // the timer steps 0 -> 3 -> 6 -> 0 -> 3
        int[] steps = {3, 6, 0, 3};
        // Each click advances the timer by one step, and the value is saved at once.
        for (int step : steps) {
            click(activity, R.id.ll_selfie_top_setting_delay_take);
            assertEquals(step, ScreenUtils.getDelayTime());
        }
        click(activity, R.id.ll_selfie_top_setting_touch_take);
        assertTrue(camera(activity).getStateService().isTouchLocked());
        click(activity, R.id.sbtn_selfie_polaroid);
        assertTrue(ScreenUtils.isPolaroidEnabled());

        // The screen is destroyed and the session ended, so the next launch can only read what was
        // saved.
        first.pause().stop().destroy();
        CameraSession.end();
        activity = CameraScreen.launch().get();

        assertEquals(3, camera(activity).getStateService().getZoomLevel());
        assertTrue(camera(activity).getStateService().isTouchLocked());
        // After relaunch, the timer icon shows the three-second setting left by the last step.
        assertEquals(activity.getString(R.string.icon_selfie_top_setting_delay_take_three_secs),
                text(activity, R.id.if_selfie_top_setting_delay_take));
        assertEquals(activity.getString(R.string.icon_selfie_top_setting_touch_take_open),
                text(activity, R.id.if_selfie_top_setting_touch_take));
        assertTrue(((CompoundButton) activity.findViewById(R.id.sbtn_selfie_polaroid)).isChecked());
    }

    @Test
    public void settingsButtonOpensTheSettingsPage() throws Exception {
        SelfieCameraActivity activity = CameraScreen.launch().get();
        click(activity, R.id.ibtn_selfie_more_open);
        click(activity, R.id.ll_selfie_top_setting_more);

        // The settings button launches SettingActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tapOnThePreviewShowsTheFocusFrameAndFocusesThere() throws Exception {
        SelfieCameraActivity activity = CameraScreen.launch().get();
        MTCameraLayout layout = activity.findViewById(R.id.mt_selfie_camera_layout);
        Rect shown = shown(activity);
        assertFalse(shown.isEmpty());
        // Taps a quarter of the way into the shown preview, inside its upper-left quarter.
        float x = shown.left + shown.width() / 4f;
        float y = shown.top + shown.height() / 4f;

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        layout.dispatchTouchEvent(down);
        layout.dispatchTouchEvent(up);

        View frame = ((ViewGroup) activity.findViewById(R.id.cfv_selfie_focus_layout)).getChildAt(0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // The focus frame is centred on the tap horizontally. For x = 90.5 and a width of 100,
        // leftMargin is 90 - 50 = 40.
        assertEquals((int) x - at.width / 2, at.leftMargin);

        Camera.Parameters parameters = FedCamera.current().getParameters();
        assertNotNull(parameters.getFocusAreas());
        // The tap sets focus areas and switches the camera to auto focus.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        Rect area = parameters.getFocusAreas().get(0).rect;
        // The front sensor (at 270 degrees, mirrored) sees the upper-left quarter of the upright
        // preview around (500, 500) of its -1000..1000 coordinates.
        assertTrue(area.toShortString(), area.contains(500, 500) && area.left > 0 && area.top > 0);
    }
}
