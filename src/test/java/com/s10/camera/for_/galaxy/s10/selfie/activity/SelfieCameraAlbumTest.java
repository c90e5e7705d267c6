/*
 * Seeds MediaStoreHost with photos of chosen sizes, colours and a final numeric value that orders
 * them, then launches the camera with a fed picture and opens its album. openAlbum waits until the
 * grid's adapter and its laid-out children both hold the expected count, so later lookups by
 * position find view holders. Tests then read grid and bucket rows and tap thumbnails or check
 * boxes. They check what the camera started, the toast, the tip, and the photo path left on the
 * ProcessorManager session. Sticky EventBus events and the processor are process-wide, so they are
 * released before and after each test.
 */
package com.s10.camera.for_.galaxy.s10.selfie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorManager;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The camera's album button opens the album over the preview: the photos in MediaStore, newest
 * first, an "all" bucket first and one bucket per folder; a tapped photo opens the edit screen
 * unless it is too small.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraAlbumTest {
    /**
     * Photos are placed under this folder; each photo's parent folder name appears as its bucket
     * name, as in Trips and Camera.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        MediaStoreHost.install();
        root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Releasing first means a null processor in the tiny-photo test reflects only that test.
        ProcessorManager.getInstance().release();
    }

    /** The album leaves its photo and page event in process-wide holders for the edit screen. */
    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
        ProcessorManager.getInstance().release();
    }

    private static RecyclerView grid(SelfieCameraActivity camera) {
        return camera.findViewById(R.id.rv_album_thumbs);
    }

    private static SelfieCameraActivity openAlbum(final int expected) throws Exception {
        final SelfieCameraActivity camera = CameraScreen.launch(FedCamera.picture(320, 240)).get();
        UiGuards.clear();
        camera.findViewById(R.id.rl_selfie_album).performClick();
        Idle.until("album grid with " + expected + " photos", () -> grid(camera) != null
                && grid(camera).getAdapter().getItemCount() == expected && grid(camera).getChildCount() == expected);
        return camera;
    }

    private static void tapThumb(SelfieCameraActivity camera, int position) throws Exception {
        UiGuards.clear();
        // findViewHolderForAdapterPosition returns null for rows not laid out, which openAlbum's
        // child-count wait rules out.
        grid(camera).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_album_thumb).performClick();
    }

    @Test
    public void albumListsMediaStorePhotosNewestFirstAndByBucket() throws Exception {
        // The values are 1,000,000 for old, 3,000,000 for newest and 2,000,000 for middle. Trips'
        // newest photo is 3,000,000 and Camera's is 2,000,000, so Trips is listed before Camera.
        MediaStoreHost.addImage(new File(root, "DCIM/Camera/old.jpg"), 640, 480, Color.RED, 1_000_000L);
        File newest = new File(root, "Pictures/Trips/newest.jpg");
        MediaStoreHost.addImage(newest, 640, 480, Color.BLUE, 3_000_000L);
        File middle = new File(root, "DCIM/Camera/middle.jpg");
        MediaStoreHost.addImage(middle, 640, 480, Color.GREEN, 2_000_000L);

        final SelfieCameraActivity camera = openAlbum(3);
        assertEquals("All photos", ((TextView) camera.findViewById(R.id.tv_album_title)).getText().toString());

        // the bucket list: "all" first, then the folders in the order of their newest photo
        UiGuards.clear();
        camera.findViewById(R.id.tv_album_title).performClick();
        final RecyclerView buckets = camera.findViewById(R.id.rv_album_buckets);
        Idle.until("bucket list", () -> buckets.isShown() && buckets.getChildCount() == 3);
        // Each row is the name, a space and the count: all 3, Trips 1 (newest), Camera 2 (old and
        // middle).
        assertEquals("All photos 3", bucketText(buckets, 0));
        assertEquals("Trips 1", bucketText(buckets, 1));
        assertEquals("Camera 2", bucketText(buckets, 2));

        // picking a folder shows its photos only; the first one opens in the edit screen
        buckets.findViewHolderForAdapterPosition(2).itemView.performClick();
        Idle.until("Camera bucket", () -> grid(camera).getAdapter().getItemCount() == 2);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_album_title)).getText().toString());
        // In the Camera bucket, middle (2,000,000) comes before old (1,000,000), so position 0 is
        // middle, as the path assertion below expects.
        tapThumb(camera, 0);
        final ShadowActivity shadow = shadowOf(camera);
        Idle.until("edit screen started", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(AlbumEditConfirmActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0xC9, started.requestCode);
        // The tapped photo's path is left on the processor session, where the edit screen reads
        // it.
        assertEquals(middle.getAbsolutePath(),
                ProcessorManager.getInstance().getProcessor().getSession().getAlbumData().getPhotoPath());
    }

    @Test
    public void aPhotoUnder90000PixelsIsRefused() throws Exception {
        // 299 × 300 = 89,700 pixels, just below the 90,000 in the test name; 300 × 300 would be
        // exactly 90,000.
        MediaStoreHost.addImage(new File(root, "DCIM/Camera/tiny.jpg"), 299, 300, Color.RED, 1_000_000L);

        SelfieCameraActivity camera = openAlbum(1);
        tapThumb(camera, 0);
        Idle.until("toast", () -> UiGuards.latestToast() != null);

        assertEquals(camera.getString(R.string.album_edit_photo_pixel_low), UiGuards.latestToast());
        // A refused photo starts no activity and creates no processor.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertNull(ProcessorManager.getInstance().getProcessor());
    }

    @Test
    public void checkingMoreThanOnePhotoShowsTheMaxSizeTip() throws Exception {
        MediaStoreHost.addImage(new File(root, "DCIM/Camera/a.jpg"), 640, 480, Color.RED, 1_000_000L);
        MediaStoreHost.addImage(new File(root, "DCIM/Camera/b.jpg"), 640, 480, Color.BLUE, 2_000_000L);

        SelfieCameraActivity camera = openAlbum(2);
        TextView tip = camera.findViewById(R.id.tv_album_error_tip);
        UiGuards.clear();
        // Clicks the check view rather than the photo. The first check leaves the tip hidden; the
        // second shows it, formatted with 1.
        grid(camera).getChildAt(0).findViewById(R.id.cv_album_thumb).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        UiGuards.clear();
        grid(camera).getChildAt(1).findViewById(R.id.cv_album_thumb).performClick();

        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(String.format(camera.getString(R.string.album2_thumb_max_size), 1), tip.getText().toString());
    }

    /**
     * Joins the bucket name and count with a space, matching the expected strings above.
     */
    private static String bucketText(RecyclerView buckets, int position) {
        View item = buckets.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.tv_album_bucket_name)).getText() + " "
                + ((TextView) item.findViewById(R.id.tv_album_bucket_count)).getText();
    }
}
