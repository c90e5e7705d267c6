package com.renvozo.library.camera.component.previewmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorHolder;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * A shot is read back from the flycamera render engine: the picture the confirm page works on is
 * the camera frame turned upright (front camera, sensor at 270 degrees), i.e. the scene itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MTCameraPreviewManagerTest {

    @Test
    public void cameraKeyTakesTheCameraFrameThroughTheEngine() throws Exception {
        final Bitmap picture = FedCamera.picture(64, 48);
        final SelfieCameraActivity activity = CameraScreen.launch(picture).get();
        // Shots are allowed a moment after the camera is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A click in an earlier test may still hold the 500 ms double-click guard.
        UiGuards.clear();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        Idle.until("picture taken", () -> {
            FedCamera.feed(picture, 1);
            ImageCacheController processor = ProcessorHolder.getInstance().getProcessor();
            return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_confirm) != null
                    && processor != null && processor.getSession() != null
                    && processor.getSession().getBitmapView() != null;
        });

        Bitmap shot = ProcessorHolder.getInstance().getProcessor().getSession().getBitmapView();
        int w = shot.getWidth();
        int h = shot.getHeight();
        assertTrue("upright: " + w + "x" + h, h > w);
        // The scene as the user faced it, not mirrored: the picture's quarters in place.
        assertNear(picture.getPixel(16, 12), shot.getPixel(w / 4, h / 4));
        assertNear(picture.getPixel(48, 12), shot.getPixel(3 * w / 4, h / 4));
        assertNear(picture.getPixel(16, 36), shot.getPixel(w / 4, 3 * h / 4));
        assertNear(picture.getPixel(48, 36), shot.getPixel(3 * w / 4, 3 * h / 4));
    }

    private static void assertNear(int expected, int actual) {
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
                        Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), d < 16);
    }
}
