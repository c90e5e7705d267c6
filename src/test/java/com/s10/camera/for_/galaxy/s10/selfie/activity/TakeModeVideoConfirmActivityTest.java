/*
 * Writes a one-second test clip of red and blue halves into the temporary directory. It opens the
 * confirm screen on that clip through the same intent extra the camera uses, then drives its
 * buttons. Saved clips are found by the camera-folder file name filter and decoded again with
 * Mp4Frames. The decoded clip is checked for size, frame count, duration and the colour split.
 * Each test clears the click guard before clicking, because the guard works in real time and would
 * otherwise swallow the click.
 */
package com.s10.camera.for_.galaxy.s10.selfie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.renvozo.media.Mp4Frames;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.RefactorShareFragment;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The confirm screen of a recorded clip: save writes the clip as an MP4 into the camera folder
 * (with its first-frame thumbnail) and closes, share saves and opens the share panel, back leaves
 * without saving, and a clip that is missing or can't be read closes the screen with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeModeVideoConfirmActivityTest {

    /**
     * A portrait size: HEIGHT is larger than WIDTH, and the save tests compare these numbers with
     * the saved clip.
     */
    private static final int WIDTH = 144;
    private static final int HEIGHT = 256;
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    /** One second at 30 fps: left half red, right half blue. */
    private static File recordedClip() throws IOException {
        // The same file name is reused by each call, so every test starts from a freshly written
        // clip.
        File clip = new File(FilePaths.getTempDirectory(), "temp_1.mp4");
        int[] frame = new int[WIDTH * HEIGHT];
        for (int i = 0; i < frame.length; i++) {
            // Colour depends only on the column i % WIDTH. With WIDTH 144, pixel 200 is column 56
            // (red) and pixel 216 is column 72 (blue).
            frame[i] = i % WIDTH < WIDTH / 2 ? RED : BLUE;
        }
        // Thirty identical frames at 30 fps give the 1.0 s duration that the save test expects
        // within 0.05.
        Mp4Frames.Writer writer = new Mp4Frames.Writer(clip, WIDTH, HEIGHT, 30);
        for (int i = 0; i < 30; i++) {
            writer.write(frame, WIDTH, HEIGHT);
        }
        // The writer is finished before the screen opens, so the reader sees a complete file.
        writer.finish();
        return clip;
    }

    private static TakeModeVideoConfirmActivity open(File clip) throws Exception {
        UiGuards.clear();
        // Only the path and the output size are set. These are the same fields the camera fills in
        // its launch extra.
        VideoRecordBean bean = new VideoRecordBean();
        bean.mVideoPath = clip.getAbsolutePath();
        bean.mOutputWidth = WIDTH;
        bean.mOutputHeight = HEIGHT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeModeVideoConfirmActivity.class)
                .putExtra("EXTRA_VIDEO_RECORD_MODEL", bean);
        // setup() runs create, start and resume, so the screen is fully shown before the
        // one-second idle.
        TakeModeVideoConfirmActivity activity =
                Robolectric.buildActivity(TakeModeVideoConfirmActivity.class, intent).setup().get();
        // the user watches the clip a moment before deciding
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static File[] savedVideos() {
        File[] files = new File(FilePaths.getCameraDirectory())
                .listFiles((dir, name) -> name.startsWith("O2Cam_") && name.endsWith(".mp4"));
        // listFiles gives null when the folder does not exist. An empty array lets the no-save
        // tests assert a count of zero.
        return files == null ? new File[0] : files;
    }

    private static void assertRedBlue(int[] pixels, int width, int y) {
        // Samples a quarter and three quarters across row y. For width 144 and y = 128, the
        // samples are at indices 128*144+36 = 18468 and 128*144+108 = 18540.
        int left = pixels[y * width + width / 4];
        int right = pixels[y * width + width * 3 / 4];
        // Loose channel limits allow for lossy encoding while still telling the red half from the
        // blue half.
        assertTrue(Integer.toHexString(left), (left >> 16 & 0xff) > 200 && (left & 0xff) < 60);
        assertTrue(Integer.toHexString(right), (right & 0xff) > 200 && (right >> 16 & 0xff) < 60);
    }

    @Test
    public void saveWritesTheClipIntoTheCameraFolderAndCloses() throws Exception {
        TakeModeVideoConfirmActivity activity = open(recordedClip());
        activity.findViewById(R.id.rl_btn_sure).performClick();
        Idle.until("saved and closed", 60, activity::isFinishing);

        File[] saved = savedVideos();
        assertEquals(1, saved.length);
        try (Mp4Frames.Reader video = new Mp4Frames.Reader(saved[0])) {
            assertEquals(WIDTH, video.getWidth());
            assertEquals(HEIGHT, video.getHeight());
            assertEquals(30, video.getFrameCount());
            assertEquals(1.0, video.getDuration(), 0.05);
            assertRedBlue(video.next(), WIDTH, HEIGHT / 2);
        }
        // The save also writes the first-frame thumbnail at full clip size. Exactly one file is
        // expected in the thumbnail folder.
        File[] thumbs = new File(FilePaths.VideoPaths.getFrameThumbDirectory()).listFiles();
        assertEquals(1, thumbs.length);
        Bitmap thumb = BitmapFactory.decodeFile(thumbs[0].getAbsolutePath());
        assertEquals(WIDTH, thumb.getWidth());
        assertEquals(HEIGHT, thumb.getHeight());
    }

    @Test
    public void shareSavesThenOpensTheSharePanelWithTheVideo() throws Exception {
        TakeModeVideoConfirmActivity activity = open(recordedClip());

        activity.findViewById(R.id.ll_selfie_video_confirm_share).performClick();
        // The panel is added asynchronously after saving, so the test polls until the fragment
        // exists and is visible.
        Idle.until("share panel shown", 60, () -> {
            Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(RefactorShareFragment.TAG);
            return panel != null && panel.isVisible();
        });

        File[] saved = savedVideos();
        assertEquals(1, saved.length);
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(RefactorShareFragment.TAG);
        // The panel receives the path of the saved copy in the camera folder, not the temporary
        // clip.
        assertEquals(saved[0].getAbsolutePath(), panel.getArguments().getString("ARG_SAVE_VIDEO_PATH"));
        // Sharing keeps the confirm screen open, unlike save.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sinaOnTheSharePanelSaysWhenWeiboIsNotInstalled() throws Exception {
        TakeModeVideoConfirmActivity activity = open(recordedClip());
        activity.findViewById(R.id.ll_selfie_video_confirm_share).performClick();
        Idle.until("share panel shown", 60, () -> {
            Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(RefactorShareFragment.TAG);
            return panel != null && panel.isVisible();
        });

        // The share click was just made, so the guard is cleared or the Weibo click could count as
        // a repeat.
        UiGuards.clear();
        activity.findViewById(R.id.ll_share_platform_sina_weibo).performClick();
        String tip = RuntimeEnvironment.getApplication().getString(R.string.common_not_install_weibo);
        Idle.until("weibo tip", () -> tip.equals(UiGuards.latestToast()));
    }

    @Test
    public void backLeavesWithoutSaving() throws Exception {
        TakeModeVideoConfirmActivity activity = open(recordedClip());

        activity.findViewById(R.id.ll_selfie_video_confirm_back).performClick();
        Idle.until("closed", activity::isFinishing);

        // Leaving with back must write nothing into the camera folder.
        assertEquals(0, savedVideos().length);
    }

    @Test
    public void missingOrUnreadableClipClosesWithAToast() throws Exception {
        String tip = RuntimeEnvironment.getApplication().getString(R.string.video_sticker_lost_tips);

        // This file is never created, which covers the missing-clip case.
        TakeModeVideoConfirmActivity missing = open(new File(FilePaths.getTempDirectory(), "temp_gone.mp4"));
        Idle.until("closed", missing::isFinishing);
        assertEquals(tip, UiGuards.latestToast());

        // Both the toast history and the guard are reset, so the second assertion can only match a
        // toast from the unreadable clip.
        ShadowToast.reset();
        UiGuards.clear();
        File broken = new File(FilePaths.getTempDirectory(), "temp_broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // The file exists and has content but is not a readable clip, which covers the
            // unreadable case.
            out.write(new byte[1024]);
        }
        TakeModeVideoConfirmActivity unreadable = open(broken);
        Idle.until("closed", unreadable::isFinishing);
        assertEquals(tip, UiGuards.latestToast());
        // Neither failure may leave a saved video behind.
        assertEquals(0, savedVideos().length);
    }
}
