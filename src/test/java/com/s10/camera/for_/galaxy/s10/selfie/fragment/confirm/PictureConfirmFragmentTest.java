package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.selfie.contract.IPictureConfirmContract;
import com.s10.camera.for_.galaxy.s10.selfie.processor.BlurCache;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.CameraSession;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.MediaStoreHost;
import com.s10.camera.for_.galaxy.s10.testing.Touch;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Taking a photo: the shutter reads the next camera frame back to the confirm page, whose save
 * button writes it into the camera folder (with the watermark and an original copy when those
 * settings are on) and goes back to the preview; the share panel's "more" hands the saved file to
 * the system chooser; the self-timer counts down first and can be cancelled; quick-save mode
 * saves without the confirm page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureConfirmFragmentTest {
    /** The watermark picture's colour (assets selfie/watermark/static/attach). */
    private static final int WATERMARK = Color.rgb(64, 64, 64);

    private final Bitmap picture = FedCamera.picture(64, 48);
    private ActivityController<SelfieCameraActivity> controller;
    private SelfieCameraActivity activity;

    @Before
    public void setUp() {
        // as on a phone, the public folders (DCIM) lie under the shared storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        MediaStoreHost.install();
        AppInfo.setWatermarkEnabled(false);
    }

    @After
    public void tearDown() {
        // the user leaves the camera: its pages and their processing session go
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CameraSession.end();
    }

    private SelfieCameraActivity launch() throws Exception {
        controller = CameraScreen.launch(picture);
        activity = controller.get();
        // shots are allowed a moment after the camera is ready
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private void clickShutter() throws Exception {
        UiGuards.clear();
        activity.findViewById(R.id.cabtn_selfie_camera_action).performClick();
    }

    private PictureConfirmFragment confirmPage() {
        return (PictureConfirmFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_confirm);
    }

    /** Feeds frames until the confirm page shows the photo. */
    private PictureConfirmFragment awaitConfirmPage() throws Exception {
        Idle.until("confirm page with the photo", () -> {
            FedCamera.feed(picture, 1);
            PictureConfirmFragment page = confirmPage();
            return page != null && page.getView() != null
                    && ((IPictureConfirmContract.PictureConfirmPresenter) page.getPresenter()).isRecording();
        });
        return confirmPage();
    }

    private void click(int id) throws Exception {
        UiGuards.clear();
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    private static File[] saved(final String suffix) {
        File[] files = new File(FilePaths.getCameraDirectory()).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The saved photo is the picture in front of the camera, upright; its lower-left corner as given. */
    private void assertIsThePicture(Bitmap photo, int lowerLeft) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        assertTrue("upright: " + w + "x" + h, h > w);
        assertNear(picture.getPixel(16, 12), photo.getPixel(w / 4, h / 4));
        assertNear(picture.getPixel(48, 12), photo.getPixel(3 * w / 4, h / 4));
        assertNear(picture.getPixel(48, 36), photo.getPixel(3 * w / 4, 3 * h / 4));
        assertNear(lowerLeft, photo.getPixel(4, h - 4));
    }

    private static void assertNear(int expected, int actual) {
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
                        Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), d < 24);
    }

    @Test
    public void shutterThenSaveWritesTheCameraFrameAndReturnsToThePreview() throws Exception {
        launch();
        clickShutter();
        awaitConfirmPage();
        assertFalse(activity.findViewById(R.id.cabtn_selfie_camera_action).isShown());

        click(R.id.rl_btn_sure);
        Idle.until("photo saved", () -> saved(".jpg").length == 1);

        File file = saved(".jpg")[0];
        assertTrue(file.getName(), file.getName().matches("O2Cam_\\d{14}\\.jpg"));
        assertIsThePicture(decode(file), picture.getPixel(2, 46));
        // the gallery is told of it
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        // back on the preview: the page is gone, the camera previews and shoots again
        Idle.until("preview again", () -> confirmPage() == null && FedCamera.previewing()
                && activity.findViewById(R.id.cabtn_selfie_camera_action).isShown());
        clickShutter();
        awaitConfirmPage();
    }

    @Test
    public void watermarkIsDrawnAndTheOriginalIsSavedWhenTheSettingsAreOn() throws Exception {
        AppInfo.setWatermarkEnabled(true);
        AppInfo.setSaveOriginalEnabled(true);
        launch();
        UiGuards.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        awaitConfirmPage();
        Idle.until("original saved", () -> saved("_org.jpg").length == 1);

        click(R.id.rl_btn_sure);
        Idle.until("photo saved", () -> saved(".jpg").length == 2);

        File original = saved("_org.jpg")[0];
        File photo = saved(".jpg")[0].equals(original) ? saved(".jpg")[1] : saved(".jpg")[0];
        assertTrue(original.getName(), original.getName().matches("O2Cam_\\d{14}_org\\.jpg"));
        assertIsThePicture(decode(photo), WATERMARK);
        assertIsThePicture(decode(original), picture.getPixel(2, 46));
    }

    @Test
    public void aTapOnThePreviewShootsWhenTouchToShootIsOn() throws Exception {
        ScreenUtils.saveGridState(true);
        launch();
        Touch.tapAt(activity.findViewById(R.id.mt_selfie_camera_layout), 0.5f);

        awaitConfirmPage();
    }

    @Test
    public void backLeavesTheConfirmPageWithoutSaving() throws Exception {
        launch();
        clickShutter();
        awaitConfirmPage();

        click(R.id.ll_selfie_picture_confirm_back);
        Idle.until("preview again", () -> confirmPage() == null && FedCamera.previewing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, saved(".jpg").length);
    }

    @Test
    public void shareMoreHandsTheSavedPhotoToTheChooser() throws Exception {
        launch();
        clickShutter();
        awaitConfirmPage();

        click(R.id.ll_selfie_picture_confirm_share);
        Idle.until("share panel", () -> {
            View more = activity.findViewById(R.id.ll_share_platform_more);
            return more != null && more.isShown();
        });
        assertEquals(1, saved(".jpg").length);
        click(R.id.ll_share_platform_more);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // the saved photo, through the app's file provider
        assertEquals("content", uri.getScheme());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals(saved(".jpg")[0].getName(), uri.getLastPathSegment());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The photo that the blur cache holds for the blur with the given id, or null. */
    private static Bitmap cachedBlur(String id) throws Exception {
        File[] files = new File(BlurCache.getBlurCacheDir(), id).listFiles();
        return files == null || files.length == 0 ? null : decode(files[0]);
    }

    @Test
    public void blurPanelRendersTheChosenBlurCachesItAndServesItFromTheCache() throws Exception {
        launch();
        clickShutter();
        final PictureConfirmFragment page = awaitConfirmPage();

        click(R.id.ll_selfie_picture_confirm_blur);
        Idle.until("blur items", () -> {
            RecyclerView items = activity.findViewById(R.id.rv_selfie_picture_confirm_blur);
            return items != null && items.isShown() && items.getChildCount() > 1;
        });
        final RecyclerView items = activity.findViewById(R.id.rv_selfie_picture_confirm_blur);
        UiGuards.clear();
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Idle.until("blurred photo cached", () -> cachedBlur("1") != null);
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        Idle.until("second blur cached", () -> cachedBlur("2") != null);
        // the writer lets go of a cache entry right after its file is whole
        Thread.sleep(500);

        // the first blur, picked again, is served from the blur cache at once
        ImageView display = activity.findViewById(R.id.iv_selfie_image_display);
        Bitmap before = ((BitmapDrawable) display.getDrawable()).getBitmap();
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap shown = ((BitmapDrawable) display.getDrawable()).getBitmap();
        assertTrue(shown != before && shown.sameAs(cachedBlur("1")));
        // and the second one, picked once more, replaces it the same way
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap second = ((BitmapDrawable) display.getDrawable()).getBitmap();
        assertTrue(second != shown && second.sameAs(cachedBlur("2")));

        // back closes the panel, then the page
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Idle.until("panel closed", () -> !items.isShown());
        assertNotNull(confirmPage());
    }

    /** Lets the given time pass, then hands the camera a frame: no photo is taken. */
    private void assertNoShotAfter(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        FedCamera.feed(picture, 1);
        assertNull("shot after " + millis + " ms", confirmPage());
    }

    @Test
    public void selfTimerCountsDownBeforeTheShotAndCancelStopsIt() throws Exception {
        ScreenUtils.saveFlashMode(3);
        launch();
        final View cancel = activity.findViewById(R.id.tv_selfie_camera_cancel_take);
        final View digits = activity.findViewById(R.id.iv_selfie_delay_capture);

        // the cancel button stops the countdown: no photo
        clickShutter();
        assertTrue(cancel.isShown());
        assertNoShotAfter(1500);
        assertTrue(digits.isShown());
        click(R.id.tv_selfie_camera_cancel_take);
        assertFalse(cancel.isShown());
        assertFalse(digits.isShown());
        assertNoShotAfter(4000);

        // back stops it the same way, and leaves the camera open
        clickShutter();
        assertTrue(cancel.isShown());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(cancel.isShown());
        assertFalse(activity.isFinishing());
        assertNoShotAfter(4000);

        // left to run, it shoots after three seconds, not before
        clickShutter();
        assertNoShotAfter(2000);
        awaitConfirmPage();
        assertFalse(cancel.isShown());
    }

    @Test
    public void quickSaveModeSavesWithoutTheConfirmPage() throws Exception {
        ScreenUtils.setPolaroidEnabled(true);
        launch();
        clickShutter();
        Idle.until("photo saved", () -> {
            FedCamera.feed(picture, 1);
            return saved(".jpg").length == 1;
        });

        assertNull(confirmPage());
        assertIsThePicture(decode(saved(".jpg")[0]), picture.getPixel(2, 46));
    }
}
