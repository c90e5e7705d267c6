/*
 * Builds a FaceDetectionManager for target id i, capped at five faces, and connects it to the
 * shared face library singleton once that library is ready. If the library is already initialized,
 * the constructor applies it at once; otherwise this object waits as the singleton's InitListener
 * until onDetectorReady. Detect-interval changes requested before the manager has an FDFA config
 * are held as a FaceUpdateTask and replayed when the library is applied. setCallback forwards face
 * data to a FaceDataListener whose isEnabled gates the callbacks.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.graphics.Rect;
import android.support.annotation.Nullable;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.fdmanager.FaceDetectionManager;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper.InitListener;

import java.util.List;

public class FaceDetectorHelper implements InitListener {
    private static final String TAG = "c";
    private FaceDetectionManager detector;
    private boolean initialized;
    private FaceUpdateTask pendingUpdate;

    public FaceDetectorHelper(int i, boolean z) {
        FaceDetectionManager.Builder builder = new FaceDetectionManager.Builder();
        builder.setTargetId(i).setFaceLimit(5);
        this.detector = builder.build();
        this.detector.setDetectType("Oxygen:SelfieCamera", 3);
        // Registering before the isInitialized check means a library that finishes in between
        // still calls back, and the initialized flag turns the second apply into a no-op.
        com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper.getInstance().setInitListener(this);
        if (com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper.getInstance().isInitialized()) {
            Debug.a("FaceDetectorHelper", "FaceDetectorService - 人脸库已经read 直接设置");
            applyFaceLibrary();
        }
    }

    private void applyFaceLibrary() {
        if (this.detector != null && !this.initialized) {
            this.detector.setFaceDetector(com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper.getInstance().getDetector());
            this.detector.setDetectMode(com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper.getInstance().getStrategy().getDetectMode());
            // Clears the listener so later library events do not call this instance again.
            com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper.getInstance().setInitListener(null);
            this.initialized = true;
            // Replays the deferred interval request, which calls updateFdFrame again with the
            // stored value now that the library is set.
            if (this.pendingUpdate != null) {
                this.pendingUpdate.run();
                this.pendingUpdate = null;
            }
        }
    }

    public FaceDetectionManager getDetector() {
        return this.detector;
    }

    @Override
    public void onDetectorReady(FaceDetector faceDetector) {
        Debug.a("FaceDetectorHelper", "FaceDetectorService - 人脸库初始化完成回调");
        applyFaceLibrary();
    }

    public void setCallback(final FaceDataListener faceDataListener) {
        if (this.detector != null) {
            this.detector.addListener(new FaceDetectionManager.FaceListener() {
                @Override
                public void onFaceDataAvailable(@Nullable FaceData faceData, @Nullable List<Rect> list, byte[] bArr, int i, int i2,
                        int i3, boolean z, MTCamera.Facing facing) {
                    if (faceDataListener != null) {
                        faceDataListener.onFaceData(faceData);
                    }
                }

                @Override
                public boolean isActive() {
                    // Face callbacks are active only while a listener exists and its isEnabled
                    // returns true.
                    if (faceDataListener == null || !faceDataListener.isEnabled()) {
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    public void updateFdFrame(boolean z) {
        if (this.detector != null) {
            FaceDetector.FDFAConfig fdfaConfig = this.detector.getFdfaConfig();
            // Without a config the request is kept for later; a newer call overwrites an older
            // one, so only the last value is replayed.
            if (fdfaConfig == null) {
                Debug.a("FaceDetectorHelper", ">>>updateFDFrame to runnable");
                this.pendingUpdate = new FaceUpdateTask(z);
                return;
            }
            this.pendingUpdate = null;
            // true selects an interval of 3 and false an interval of 30; the edited config is then
            // flushed through requestConfigFlush.
            fdfaConfig.detectInterval = z ? 3 : 30;
            Debug.a("FaceDetectorHelper", ">>>updateFDFrame = " + fdfaConfig.detectInterval);
            this.detector.requestConfigFlush();
        }
    }

    public interface FaceDataListener {
        void onFaceData(FaceData faceData);

        boolean isEnabled();
    }

    // Re-applies a detect interval update once the detector config is available.
    private class FaceUpdateTask implements Runnable {
        private boolean frequent;

        public FaceUpdateTask(boolean frequent) {
            this.frequent = frequent;
        }

        @Override
        public void run() {
            FaceDetectorHelper.this.updateFdFrame(frequent);
        }
    }
}
