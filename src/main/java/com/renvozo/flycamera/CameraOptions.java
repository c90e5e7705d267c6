package com.renvozo.flycamera;

import android.media.Image;

import com.renvozo.flycamera.engine.frame.FrameStats;
import com.renvozo.flycamera.engine.frame.RenderContext;

import java.nio.ByteBuffer;

/**
 * Callbacks set on the preview engine and the frame data handed to frame processing.
 */
public class CameraOptions {

    /** Told after each frame has been rendered. */
    public interface FrameCallback {
        void onFrameRendered(int phase, RenderContext context);
    }

    /** Receives segmentation results. */
    public interface SegmentDetectCallback {
    }

    /** Receives the camera's frame data. */
    public interface FrameDataCallback {
        void onFrameData(FrameData frameData);
    }

    /** Told when the first frame has been rendered. */
    public interface FirstFrameListener {
    }

    /** Turns the data of one camera frame into a frame for the engine. */
    public interface CameraParams {
        CameraFrame process(FrameData frameData);
    }

    /** The data of one camera frame. */
    public static class FrameData {
        public byte[] data;
        public int width;
        public int height;
        public int orientation;
        public boolean mirrored;
        public boolean valid;
        public boolean rgbaEnabled;
        public ByteBuffer rgbaBuffer;
        public int rgbaWidth;
        public int rgbaHeight;
        public Image image;
        public ByteBuffer buffer;
        public int sourceWidth;
        public int sourceHeight;
        public int rotationOffset;
        public int rowStride;
        public FrameStats tracer;
    }
}
