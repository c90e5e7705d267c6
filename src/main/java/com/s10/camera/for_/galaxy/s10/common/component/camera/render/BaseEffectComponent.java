/*
 * Base class for camera effect components that need the preview manager's GL thread and,
 * optionally, frames from face detection. onCreate requires an MTCameraPreviewManager and
 * registers for its GL resource callbacks. It can also hook a FaceDetectionManager listener that
 * forwards frames to onFrameData, and it runs the native effect init once per process. Subclasses
 * then post GL work through postToRenderThread and turn frame delivery on or off with
 * setFaceDetectorEnabled.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.render;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.core.MTRtEffectConfigJNI;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.fdmanager.FaceDetectionManager;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.util.List;

public abstract class BaseEffectComponent extends CameraComponent implements MTCameraPreviewManager.OnGLResourceListener {
    /**
     * Static, so the native init in onCreate runs only for the first instance created, across all
     * subclasses.
     */
    private static boolean ndkInitialized;
    private MTCameraPreviewManager previewManager;
    private boolean faceDetectorEnabled;
    private boolean bodySegmentEnabled;
    private boolean useFaceDetect;
    private boolean useBodySegment;
    /**
     * Fixed at construction; subclasses use it to decide whether their renderer is enabled.
     */
    private boolean enabled;

    protected BaseEffectComponent(boolean enabled, boolean useFaceDetect, boolean useBodySegment) {
        this.enabled = enabled;
        this.useFaceDetect = useFaceDetect;
        this.useBodySegment = useBodySegment;
    }

    /**
     * Hook for subclasses, empty here. It is called from the face detection callback with the
     * detection results and the raw frame; the callback's mirror flag is not passed on.
     */
    @WorkerThread
    public void onFrameData(@Nullable FaceData faceData,
                            @Nullable List<Rect> bodyRects,
                            byte[] imageData, int width, int height, int orientation,
                            MTCamera.Facing facing) {
    }

    @Override
    protected void onCreate(@NonNull CameraContext context, @Nullable Bundle bundle) {
        super.onCreate(context, bundle);
        previewManager = getComponent(MTCameraPreviewManager.class);

        // Failing here means postToRenderThread later has a preview manager to post to.
        if (previewManager == null) {
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        }
        previewManager.addListener(this);

        // No listener is added when face detection was not requested or no FaceDetectionManager is
        // attached, and then onFrameData is never called.
        if (useFaceDetect) {
            FaceDetectionManager detectionManager =
                    getComponent(FaceDetectionManager.class);

            if (detectionManager != null) {
                // Frames reach onFrameData only while this callback's isActive() reports
                // faceDetectorEnabled. That flag starts false until a subclass sets it.
                detectionManager.addListener(new FaceDetectionManager.FaceListener() {
                    @Override
                    public void onFaceDataAvailable(@Nullable FaceData faceData,
                                  @Nullable List<Rect> bodyRects,
                                  byte[] imageData, int width, int height,
                                  int orientation,
                                  boolean mirror, MTCamera.Facing facing) {
                        BaseEffectComponent.this.onFrameData(faceData, bodyRects, imageData,
                                width, height, orientation, facing);
                    }

                    @Override
                    public boolean isActive() {
                        return faceDetectorEnabled;
                    }
                });
            }
        }


        // Native effect config is initialized only once per process
        if (!ndkInitialized) {
            ndkInitialized = true;
            MTRtEffectConfigJNI.ndkInit(getContext());
        }
    }

    /**
     * Only valid after onCreate has set previewManager; before that the field is null.
     */
    @AnyThread
    protected void postToRenderThread(Runnable runnable) {
        previewManager.runOnGLThread(runnable);
    }

    /**
     * Read by the face listener's isActive; subclasses set it from what the current effect needs.
     */
    public void setFaceDetectorEnabled(boolean faceDetectorEnabled) {
        this.faceDetectorEnabled = faceDetectorEnabled;
    }

    protected void setBodySegmentEnabled(boolean bodySegmentEnabled) {
        this.bodySegmentEnabled = bodySegmentEnabled;
    }

    @Override
    public void onInitGLResource() {
    }

    @Override
    public void onReleaseGLResource() {
    }

    /**
     * Returns the constructor value; nothing in this class changes it.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
