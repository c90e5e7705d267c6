/*
 * Walks the real route from the camera to the edit screen. setUp seeds one 640×480 photo in
 * MediaStoreHost, launches the camera with a fed 320×240 picture, opens the album, taps the
 * thumbnail, and keeps the intent the camera started for result. startEdit builds
 * AlbumEditConfirmActivity from that intent, ends its shared-element enter transition by hand, and
 * waits for the processor's rendered bitmap. Each test then presses save, a blur, or cancel, and
 * checks the result code, the camera folder, or the ProcessorManager's processor. The EventBus
 * sticky events and the processor are process-wide, so they are cleared around each test.
 */
package com.s10.camera.for_.galaxy.s10.selfie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.selfie.processor.AlbumConfirmManager;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorManager;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.MediaStoreHost;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo picked in the camera's album opens in the edit screen, rendered; save writes it as a
 * JPEG into the camera folder and returns RESULT_OK, after which the camera shows it as its album
 * thumbnail; cancel asks first and returns RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumEditConfirmActivityTest {
    /**
     * A single flat colour lets the saved JPEG be checked with one pixel and a tolerance.
     */
    private static final int PHOTO_COLOUR = Color.rgb(30, 90, 200);

    /**
     * Kept across the test so the save test can pause the camera, hand it the edit result, and
     * resume it.
     */
    private ActivityController<SelfieCameraActivity> camera;
    /**
     * Holds the intent and request code the camera started for the edit screen; startEdit builds
     * the screen from this intent.
     */
    private ShadowActivity.IntentForResult editIntent;
    /**
     * Set only by startEdit, so tearDown knows whether there is an edit screen to take down.
     */
    private ActivityController<AlbumEditConfirmActivity> editScreen;

    @Before
    public void setUp() throws Exception {
        MediaStoreHost.install();
        // Drops any processor left by an earlier test before the album creates a new one.
        ProcessorManager.getInstance().release();
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        MediaStoreHost.addImage(new File(root, "Pictures/Trips/photo.jpg"), 640, 480, PHOTO_COLOUR, 1_000_000L);

        // The fed frame is 320 wide, so a 640-wide bitmap in startEdit can only be the album
        // photo.
        camera = CameraScreen.launch(FedCamera.picture(320, 240));
        final SelfieCameraActivity activity = camera.get();
        UiGuards.clear();
        activity.findViewById(R.id.rl_selfie_album).performClick();
        // The grid has exactly one child once the single seeded photo is laid out.
        Idle.until("album grid", () -> {
            RecyclerView grid = activity.findViewById(R.id.rv_album_thumbs);
            return grid != null && grid.getChildCount() == 1;
        });
        UiGuards.clear();
        RecyclerView grid = activity.findViewById(R.id.rv_album_thumbs);
        grid.getChildAt(0).findViewById(R.id.iv_album_thumb).performClick();
        // peek waits without consuming; the get call below then takes the intent off the shadow's
        // list.
        Idle.until("edit screen started", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        editIntent = shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The edit screen's presenter leaves the process-wide event bus and processor holder. */
    @After
    public void tearDown() {
        if (editScreen != null) {
            // Runs only when startEdit built the screen, and takes it through the rest of its
            // lifecycle.
            editScreen.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        ProcessorManager.getInstance().release();
    }

    /** Starts the edit screen from the camera's intent and waits until the rendered photo shows. */
    private AlbumEditConfirmActivity startEdit() throws Exception {
        editScreen = Robolectric.buildActivity(AlbumEditConfirmActivity.class, editIntent.intent).setup();
        final AlbumEditConfirmActivity edit = editScreen.get();
        final ImageView picture = edit.findViewById(R.id.iv_album_edit_confirm_picture);
        // the shared-element enter transition (the host runs none) ends
        Transition enter = edit.getWindow().getSharedElementEnterTransition();
        // Reads Transition's private listener list by reflection. The loop iterates a copy because
        // a listener may remove itself in onTransitionEnd.
        List<Transition.TransitionListener> listeners = ReflectionHelpers.getField(enter, "mListeners");
        for (Transition.TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(enter);
        }
        // first the loaded photo shows, then the rendered one, once the processor has a result
        Idle.until("rendered photo", () -> {
            Drawable d = picture.getDrawable();
            ImageSession session = ProcessorManager.getInstance().getProcessor().getSession();
            // The session's native bitmap differs from the original only after the processor has
            // produced a result. The 640 width confirms that the view shows the photo.
            return session.getOriginalNativeBitmap() != session.getNativeBitmap()
                    && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 640;
        });
        UiGuards.clear();
        return edit;
    }

    @Test
    public void saveWritesTheEditedPhotoAndTheCameraShowsItAsThumbnail() throws Exception {
        final AlbumEditConfirmActivity edit = startEdit();

        edit.findViewById(R.id.ll_album_edit_confirm_save).performClick();
        // Finishing happens later than the click, so the test waits before reading the result
        // code.
        Idle.until("edit screen closed", edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        File[] saved = new File(FilePaths.getCameraDirectory()).listFiles();
        assertEquals(1, saved.length);
        // The name must end in an underscore, 14 digits and .jpg, for example
        // pic_12345678901234.jpg.
        assertTrue(saved[0].getName().matches(".+_\\d{14}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(640, jpeg.getWidth());
        assertEquals(480, jpeg.getHeight());
        // (320, 240) is the centre of the 640×480 image; JPEG compression shifts channels
        // slightly, hence the tolerance.
        assertColourNear(PHOTO_COLOUR, jpeg.getPixel(320, 240));

        // back on the camera: the media scanner has filed the photo, the album button shows it
        MediaStoreHost.scanRequested();
        View thumbs = camera.get().findViewById(R.id.rl_selfie_album_thumb_container);
        // The container stays hidden until the camera has handled the edit result.
        assertEquals(View.GONE, thumbs.getVisibility());
        // Follows the real return order: the camera is paused and stopped, receives RESULT_OK,
        // then restarts and resumes, where it loads the thumbnail.
        camera.pause().stop();
        shadowOf(camera.get()).receiveResult(editIntent.intent, Activity.RESULT_OK, null);
        camera.restart().resume();
        final ImageView thumb = camera.get().findViewById(R.id.iv_selfie_album_thumb);
        Idle.until("album thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, thumbs.getVisibility());
    }

    @Test
    public void aBlurPickedInTheBlurPanelRendersThePhotoAgain() throws Exception {
        final AlbumEditConfirmActivity edit = startEdit();
        final ImageView picture = edit.findViewById(R.id.iv_album_edit_confirm_picture);
        // Kept by reference: the wait below treats any new bitmap object as a second render.
        final Bitmap before = ((BitmapDrawable) picture.getDrawable()).getBitmap();

        edit.findViewById(R.id.ll_album_edit_confirm_blur).performClick();
        Idle.until("blur panel", () -> {
            RecyclerView list = edit.findViewById(R.id.rv_selfie_picture_confirm_blur);
            return list != null && list.isShown() && list.getChildCount() > 1;
        });
        RecyclerView blurs = edit.findViewById(R.id.rv_selfie_picture_confirm_blur);
        UiGuards.clear();
        // Child 1 is the second item in the blur strip.
        blurs.getChildAt(1).performClick();

        Idle.until("photo rendered again", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != before);
        AlbumConfirmManager processor = (AlbumConfirmManager) ProcessorManager.getInstance().getProcessor();
        // the second item of the strip at the panel's strength
        assertEquals("1", processor.getSuitName());
        assertEquals(40, processor.getAlphaValue());
    }

    @Test
    public void cancelAsksWhileProcessingAndReturnsCanceled() throws Exception {
        final AlbumEditConfirmActivity edit = startEdit();

        edit.findViewById(R.id.tv_album_edit_confirm_cancel).performClick();
        // getLatestDialog returns the most recently shown dialog, which is the cancel
        // confirmation.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancel alone must not close the screen; only the confirmation does.
        assertTrue(!edit.isFinishing());

        ask.findViewById(R.id.btn_positive).performClick();
        Idle.until("edit screen closed", edit::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // list() returns null when the folder does not exist, so a missing folder and an empty one
        // both count as zero saved files.
        assertEquals(0, new File(FilePaths.getCameraDirectory()).list() == null ? 0
                : new File(FilePaths.getCameraDirectory()).list().length);
    }

    /**
     * Checks red, green and blue separately, each strictly under 12 apart, and ignores alpha. For
     * example, expected (30, 90, 200) and actual (35, 88, 211) passes, while actual (30, 90, 212)
     * fails.
     */
    private static void assertColourNear(int expected, int actual) {
        assertTrue(String.format("#%08x vs #%08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
