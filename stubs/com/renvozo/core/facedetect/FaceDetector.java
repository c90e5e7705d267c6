/*
 * Detection calls only reset or create a FaceData and set its detect size; edits made through
 * getConfig show in getAppliedConfig only after flushConfig copies them into a new object.
 */
package com.renvozo.core.facedetect;

import android.content.Context;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native face detector: keeps its configuration, mode and feature type; a
 * detection finds no face (the FaceData carries the image size and zero faces).
 */
public class FaceDetector {

    public enum PIXEL_FORMAT {
        PIXEL_FORMAT_RGBA, PIXEL_FORMAT_NV21, PIXEL_FORMAT_GRAY
    }

    public static class FDFAConfig {
        public int faceLimit = 1;
        public float smoothThreshold;
        public int detectInterval;
    }

    private final FDFAConfig config = new FDFAConfig();
    private FDFAConfig appliedConfig = new FDFAConfig();
    private MTFaceConstant.FaceDetectMode mode = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_NORMAL;
    private int featureDetectType;
    private boolean initialized;

    /**
     * Succeeds whenever the context is non-null; the model path is never read.
     */
    public boolean faceDetect_init(Context context, String modelPath) {
        initialized = context != null;
        return initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setFeatureDetectType(int type) {
        featureDetectType = type;
    }

    public int getFeatureDetectType() {
        return featureDetectType;
    }

    /**
     * Drops tracking state between camera sessions; the stand-in keeps none.
     */
    public void Reset() {
    }

    public FDFAConfig getConfig() {
        return config;
    }

    public void flushConfig() {
        FDFAConfig applied = new FDFAConfig();
        applied.faceLimit = config.faceLimit;
        applied.smoothThreshold = config.smoothThreshold;
        applied.detectInterval = config.detectInterval;
        appliedConfig = applied;
    }

    public FDFAConfig getAppliedConfig() {
        return appliedConfig;
    }

    public void setFaceDetectMode(MTFaceConstant.FaceDetectMode mode) {
        this.mode = mode;
    }

    public MTFaceConstant.FaceDetectMode getFaceDetectMode() {
        return mode;
    }

    public FaceData faceDetect_NativeBitmap(NativeBitmap bitmap) {
        FaceData faceData = new FaceData();
        if (bitmap != null) {
            faceData.setDetectSize(bitmap.getWidth(), bitmap.getHeight());
        }
        return faceData;
    }

    public void faceDetect_Data(ByteBuffer data, int width, int height, byte[] nv21, int textureId,
                                int orientation, FaceData out) {
        out.clear();
        out.setDetectSize(width, height);
    }

    public void faceDetect_Data(byte[] data, int width, int height, byte[] nv21, int textureId,
                                int orientation, FaceData out) {
        out.clear();
        out.setDetectSize(width, height);
    }

    public void faceDetect_Data(byte[] data, int width, int height, PIXEL_FORMAT format, int stride,
                                int orientation, FaceData out) {
        out.clear();
        out.setDetectSize(width, height);
    }
}
