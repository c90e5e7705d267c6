/*
 * Wraps an MTCameraPreviewManager built with auto orientation and relays its output to one
 * PreviewCallback: face bitmaps go to onFaceBitmap, plain bitmaps go to onBitmap, and every engine
 * status code goes to onError. Status 16 is also saved in shared preferences as an image reader
 * error, and each new controller reads that flag at construction. The remaining methods pass the
 * limit size, capture flags, renderers and frame tasks through to the manager, and each skips when
 * the manager is null.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.Size;
import com.renvozo.library.camera.component.fdmanager.FaceDetectionManager;
import com.renvozo.flycamera.engine.callback.StatusListener;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.util.Debug.Debug;

public class PreviewController {
    /**
     * Set by setCallback; events that arrive while it is null are dropped.
     */
    private PreviewCallback callback;
    private FaceDetectionManager faceDetectManager;
    private float limitSize = -1.0f;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private MTCameraPreviewManager previewManager;
    private MTCameraPreviewManager.FrameRenderer[] renderers;

    public interface PreviewCallback {
        void onBitmap(Bitmap bitmap, int i);

        void onError(int i);

        void onFaceBitmap(Bitmap bitmap, int i, FaceData faceData);
    }

    public PreviewController() {
        // The anonymous subclass overrides a for face bitmaps and b for plain ones, and each
        // forwards only when a callback is set.
        this.previewManager = new MTCameraPreviewManager.b_2()
                .a(MTCameraPreviewManager.OrientationModeEnum.ORIENTATION_AUTO).a(new MTCameraPreviewManager.o() {
            @Override
            protected void a(@Nullable Bitmap bitmap, int i, FaceData faceData) {
                if (PreviewController.this.callback != null) {
                    PreviewController.this.callback.onFaceBitmap(bitmap, i, faceData);
                }
            }

            @Override
            protected void b(@Nullable Bitmap bitmap, int i) {
                if (PreviewController.this.callback != null) {
                    PreviewController.this.callback.onBitmap(bitmap, i);
                }
            }
        }).a(new StatusListener() {
            @Override
            public void onStatus(int i, String str) {
                // Status 16 is both persisted and passed on to onError, like every other status.
                if (i == 16) {
                    PreviewController.setImageReaderError(true);
                }
                if (PreviewController.this.callback != null) {
                    PreviewController.this.callback.onError(i);
                }
            }
        }).a(22).a();
        // setImageReaderError is only ever called with true here, so after one status 16 every
        // later controller passes false, even after a restart, because the flag lives in
        // preferences.
        this.previewManager.f(hasImageReaderError() ^ true);
    }

    private static void setImageReaderError(boolean z) {
        // Stored in CAMERA_SETTING under key IMAGE_READER_ERROR; hasImageReaderError reads it with
        // a default of false.
        com.renvozo.library.util.d.SharedPreferencesUtils.putBoolean("CAMERA_SETTING", "IMAGE_READER_ERROR", z);
    }

    public static boolean hasImageReaderError() {
        return com.renvozo.library.util.d.SharedPreferencesUtils.get("CAMERA_SETTING", "IMAGE_READER_ERROR", false);
    }

    public void setLimitSize(float f) {
        if (this.previewManager != null) {
            Debug.a(">>>FrameCapturedService limitSize=" + f);
            this.previewManager.b(f);
        }
    }

    public void setFaceDetectManager(FaceDetectionManager faceDetectionManager) {
        this.faceDetectManager = faceDetectionManager;
    }

    public void setCallback(PreviewCallback previewCallback) {
        this.callback = previewCallback;
    }

    public void addPreviewRunnable(Runnable runnable) {
        if (this.previewManager != null) {
            this.previewManager.c(runnable);
        }
    }

    public void setCaptureFlags(boolean z, boolean z2, boolean z3, boolean z4) {
        if (this.previewManager != null) {
            this.previewManager.a(z, z2, z3, z4);
        }
    }

    public void setRenderers(@NonNull MTCameraPreviewManager.FrameRenderer... rVarArr) {
        if (this.previewManager != null) {
            // The array is kept only when the manager exists, so getRenderers returns null until a
            // setRenderers call succeeds.
            this.renderers = rVarArr;
            this.previewManager.a(rVarArr);
        }
    }

    public MTCameraPreviewManager.FrameRenderer[] getRenderers() {
        return this.renderers;
    }

    public MTCameraPreviewManager getPreviewManager() {
        return this.previewManager;
    }

    public void removePreviewRunnable(Runnable runnable) {
        if (this.previewManager != null) {
            this.previewManager.removeFrameTask(runnable);
        }
    }

    public Size getCameraSettings() {
        return this.previewManager == null ? null : this.previewManager.w().c().e();
    }
}
