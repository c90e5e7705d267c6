package com.s10.camera.for_.galaxy.s10.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera device for tests and the start: Robolectric's ShadowCamera with a front (id 0,
 * sensor at 270) and a back (id 1, sensor at 90) camera, and preview frames made from a picture
 * handed to the preview callback the app set on the camera it opened. The picture is what the
 * camera sees, upright: it is centre-cropped and turned into the sensor's orientation at the
 * preview size, as NV21, so the app turning the frame by the sensor orientation gets it upright.
 * <p>
 * Registered in robolectric.properties ({@code shadows=}); it records the camera opened last and
 * keeps the display orientation apart from the sensor's (ShadowCamera writes it into the stored
 * CameraInfo, so a later getCameraInfo would report the display orientation); everything else is
 * ShadowCamera's.
 */
@Implements(Camera.class)
public class FedCamera extends ShadowCamera {

    /** Sensor orientation of the front (id 0) and back (id 1) camera. */
    public static final int[] ORIENTATION = {270, 90};

    private static Camera opened;
    private static Bitmap scene;
    private int displayOrientation;

    private static boolean busy;

    @Implementation
    protected static Camera open(int cameraId) {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** While busy (another app holds the camera), opening a camera fails as the device's does. */
    public static void setBusy(boolean busy) {
        FedCamera.busy = busy;
    }

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /** Front and back camera, and the permissions the camera screen asks for, granted. */
    public static void install() {
        opened = null;
        scene = null;
        busy = false;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = ORIENTATION[0];
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = ORIENTATION[1];
        ShadowCamera.addCameraInfo(1, back);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The camera the app opened last and has not released, or null. */
    public static Camera current() {
        if (opened == null || Shadow.<ShadowCamera>extract(opened).isReleased()) {
            return null;
        }
        return opened;
    }

    /** True while the app's camera is previewing. */
    public static boolean previewing() {
        Camera camera = current();
        return camera != null && Shadow.<ShadowCamera>extract(camera).isPreviewing();
    }

    /** True when the camera the app opened last is the front one. */
    public static boolean front() {
        return current() != null && ShadowCamera.getLastOpenedCameraId() == 0;
    }

    /**
     * Hands {@code count} frames of the picture, scaled to the camera's current preview size, to
     * the app's preview callback, idling the main looper after each. Returns false when no camera
     * is previewing.
     */
    public static boolean feed(Bitmap picture, int count) {
        Camera camera = current();
        if (camera == null || !previewing()) {
            return false;
        }
        scene = picture;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int orientation = ORIENTATION[ShadowCamera.getLastOpenedCameraId()];
        byte[] frame = toNv21(sensorFrame(picture, size.width, size.height, orientation), size.width, size.height);
        for (int i = 0; i < count; i++) {
            Shadow.<ShadowCamera>extract(camera).invokePreviewCallback(frame.clone());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /**
     * The picture as a sensor mounted at {@code orientation} degrees delivers it: centre-cropped to
     * the upright frame, then turned back by the orientation to width x height.
     */
    public static Bitmap sensorFrame(Bitmap picture, int width, int height, int orientation) {
        boolean sideways = orientation % 180 != 0;
        int uprightWidth = sideways ? height : width;
        int uprightHeight = sideways ? width : height;
        float scale = Math.max(uprightWidth / (float) picture.getWidth(), uprightHeight / (float) picture.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((uprightWidth - picture.getWidth() * scale) / 2f,
                (uprightHeight - picture.getHeight() * scale) / 2f);
        matrix.postRotate(-orientation, uprightWidth / 2f, uprightHeight / 2f);
        matrix.postTranslate((width - uprightWidth) / 2f, (height - uprightHeight) / 2f);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawBitmap(picture, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return frame;
    }

    /** Hands {@code count} more frames of the picture fed last (or of {@link #picture}). */
    public static boolean feed(int count) {
        return feed(scene != null ? scene : picture(480, 640), count);
    }

    /** The picture scaled to width x height as an NV21 frame (BT.601, as a camera delivers). */
    public static byte[] toNv21(Bitmap picture, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(picture, width, height, true);
        int[] argb = new int[width * height];
        scaled.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int k = uv + (j / 2) * width + i;
                    nv21[k] = (byte) Math.max(0, Math.min(255, v));
                    nv21[k + 1] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return nv21;
    }

    /** A plain test picture: four coloured quarters with a light disc (a "face") in the middle. */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] colors = {Color.rgb(200, 40, 40), Color.rgb(40, 160, 60), Color.rgb(40, 80, 200), Color.rgb(220, 190, 40)};
        for (int q = 0; q < 4; q++) {
            paint.setColor(colors[q]);
            int l = (q % 2) * width / 2;
            int t = (q / 2) * height / 2;
            canvas.drawRect(new Rect(l, t, l + width / 2, t + height / 2), paint);
        }
        paint.setColor(Color.rgb(240, 200, 170));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
        return bitmap;
    }
}
