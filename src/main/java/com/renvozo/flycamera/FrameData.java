package com.renvozo.flycamera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * Callbacks and per-frame parameters of the render engine.
 */
public class FrameData {

    /** Told when the engine's GL context is created and released. */
    public interface GLListener {
        void onGLCreated();

        void onGLReleased();
    }

    /** Receives the camera SurfaceTexture the engine renders from. */
    public interface FrameOutput {
        void onStart();

        void setSurfaceTexture(SurfaceTexture surfaceTexture);
    }

    /** Modifies the camera texture before it is drawn; returns the texture to draw. */
    public interface TextureModifier {
        int onTextureModify(int texture, int width, int height);
    }

    /** Receives a captured image. */
    public interface CaptureCallback {
        void onCaptureCompleted(Bitmap bitmap, Object userData);
    }

    /** Marks the start and end of each output receiver's work on a frame. */
    public interface OutputTracker {
        void onOutputStart(String name);

        void onOutputEnd(String name);
    }

    /** Parameters of one rendered frame. */
    public static class FrameParams {
        public CameraFrame cameraFrame;
        public RenderTarget renderTarget;
        public OutputTracker outputTracker;

        public void reset() {
            cameraFrame = null;
            renderTarget = null;
            outputTracker = null;
        }
    }
}
