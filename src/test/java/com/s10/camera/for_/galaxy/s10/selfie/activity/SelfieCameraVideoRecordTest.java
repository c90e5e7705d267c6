/*
 * Drives the camera screen with a fed camera that delivers a picture every 33 ms of main-looper
 * time. The shutter is pressed and released by touch events, and the resulting activity launch or
 * fragment is inspected. The long test reads back the temporary clip the camera writes, then
 * builds the confirm screen from that same launch intent and checks the saved copy against it. The
 * short test holds too briefly for a clip, so the screen must show its photo confirm fragment and
 * start no activity.
 */
package com.s10.camera.for_.galaxy.s10.selfie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.media.Mp4Frames;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.PictureConfirmFragment;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/**
 * Holding the shutter records the camera frames into an MP4 (30 fps, real time), and releasing it
 * opens the confirm screen on that clip, whose save writes it into the camera folder; a hold that
 * records under a second takes a photo instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieCameraVideoRecordTest {

    /**
     * Fill colour for the fed picture; the frame checks only require a clearly red pixel, so codec
     * colour shifts still pass.
     */
    private static final int RED = 0xffe02020;

    /**
     * Returns a camera screen that is settled and ready for a hold. Both tests start from it.
     */
    private static SelfieCameraActivity openCamera(Bitmap picture) throws Exception {
        SelfieCameraActivity activity = CameraScreen.launch(picture).get();
        // the camera screen is the task on top (the confirm screen only opens then)
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // Clears the click guard so that the first touch on the shutter counts as a fresh user
        // action.
        UiGuards.clear();
        // Runs the launch work that is due within one second of looper time, so the hold starts on
        // a camera that is already previewing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Holds the shutter for the given time while the camera delivers frames every 33 ms. */
    private static void holdShutter(SelfieCameraActivity activity, Bitmap picture, long millis) {
        View shutter = activity.findViewById(R.id.cabtn_selfie_camera_action);
        // The same downTime goes into both the down and the up events, so the view treats them as
        // one gesture.
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Each step advances the looper by 33 ms and then feeds one frame. For 2000 ms that is 61
        // steps (2013 ms). For 900 ms it is 28 steps (924 ms).
        for (long held = 0; held < millis; held += 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            FedCamera.feed(picture, 1);
        }
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void assertRed(int[] pixels, int width, int height) {
        // Samples the centre pixel of a row-major frame. For width 90 and height 160, the index is
        // 80*90+45 = 7245.
        int c = pixels[height / 2 * width + width / 2];
        assertTrue(Integer.toHexString(c), (c >> 16 & 0xff) > 180 && (c >> 8 & 0xff) < 80 && (c & 0xff) < 80);
    }

    @Test
    public void holdRecordsAClipThatTheConfirmScreenSavesIntoTheCameraFolder() throws Exception {
        Bitmap picture = FedCamera.picture(120, 160);
        picture.eraseColor(RED);
        SelfieCameraActivity activity = openCamera(picture);

        holdShutter(activity, picture, 2000);
        // peek leaves the launch intent queued, so the next line can still take it with
        // getNextStartedActivity.
        Idle.until("confirm screen opened", 60, () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(TakeModeVideoConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        VideoRecordBean bean = (VideoRecordBean) confirm.getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
        File clip = new File(bean.mVideoPath);
        // Before confirmation the clip sits only in the temporary directory. The camera folder is
        // filled by the confirm screen's save.
        assertEquals(new File(FilePaths.getTempDirectory()), clip.getParentFile());
        int recordedFrames;
        try (Mp4Frames.Reader recorded = new Mp4Frames.Reader(clip)) {
            // held 2 s, recording from the long-press (0.4 s) and the first frame after it: up to
            // 1.6 s at 30 fps, upright
            recordedFrames = recorded.getFrameCount();
            assertTrue(String.valueOf(recorded.getDuration()), recorded.getDuration() > 1.2 && recorded.getDuration() <= 1.6);
            assertEquals(30f, recorded.getFrameRate(), 0.5f);
            assertTrue(recorded.getHeight() > recorded.getWidth());
            assertRed(recorded.next(), recorded.getWidth(), recorded.getHeight());
        }

        // The confirm screen's click guard would otherwise still count the shutter touch, and the
        // save click could be ignored.
        UiGuards.clear();
        TakeModeVideoConfirmActivity confirmScreen =
                Robolectric.buildActivity(TakeModeVideoConfirmActivity.class, confirm).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirmScreen.findViewById(R.id.rl_btn_sure).performClick();
        Idle.until("saved and closed", 60, confirmScreen::isFinishing);

        // Only .mp4 names are counted, so other files in the camera folder do not change the
        // count.
        File[] saved = new File(FilePaths.getCameraDirectory()).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        try (Mp4Frames.Reader video = new Mp4Frames.Reader(saved[0])) {
            assertEquals(bean.mOutputWidth, video.getWidth());
            assertEquals(bean.mOutputHeight, video.getHeight());
            // Saved upright, as recorded.
            assertTrue(video.getHeight() > video.getWidth());
            // Saving must keep every recorded frame: the copy has the same frame count as the
            // temporary clip.
            assertEquals(recordedFrames, video.getFrameCount());
            assertRed(video.next(), video.getWidth(), video.getHeight());
        }
    }

    @Test
    public void holdRecordingUnderASecondTakesAPhotoInstead() throws Exception {
        Bitmap picture = FedCamera.picture(120, 160);
        SelfieCameraActivity activity = openCamera(picture);

        // 0.4 s until the long-press starts recording, then 0.5 s of frames
        holdShutter(activity, picture, 900);
        Idle.until("photo taken", 60, () -> activity.getSupportFragmentManager()
                .findFragmentByTag(PictureConfirmFragment.TAG8) != null);

        // No activity was started, so the short hold never reached the video confirm screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
