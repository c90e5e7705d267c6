/*
 * Keeps a second process-wide face detector, separate from FaceDetectorHelper's, for detecting
 * faces in a given bitmap. detectFaces initializes the detector on first use, sets the feature
 * type for the requested accuracy and runs detection. initDetector applies the fixed
 * DefaultFaceStrategy mode and threshold.
 */
package com.s10.camera.for_.galaxy.s10.common.utils.face;

import android.support.annotation.NonNull;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.facedetect.MTFaceConstant;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;

/**
 * 人脸检测工具类
 */
public class FaceDetectorManager {

    /**
     * volatile supports the double-checked locking in getInstance.
     */
    private static volatile FaceDetectorManager instance = null;

    private FaceDetector detector;
    private FaceDetectStrategy strategy;
    private boolean initialized = false;

    private FaceDetectorManager() {
        detector = new FaceDetector();
    }

    public static FaceDetectorManager getInstance() {
        if (instance == null) {
            synchronized (FaceDetectorManager.class) {
                if (instance == null) {
                    instance = new FaceDetectorManager();
                }
            }
        }
        return instance;
    }

    /**
     * 人脸检测，未初始化时会先初始化人脸库
     *
     * @param nativeBitmap 源图像
     * @param accurate true 时使用特征检测类型 2，否则使用 0
     * @return 人脸数据
     */
    public FaceData detectFaces(final NativeBitmap nativeBitmap, boolean accurate) {
        // A null bitmap returns null without touching the detector.
        if (nativeBitmap == null) {
            return null;
        }
        // If initialization failed, initialized stays false, so every call retries initDetector
        // and still runs detection.
        if (!isInitialized()) {
            initDetector();
        }
        // Set on every call, since the shared detector is reused across calls with different
        // accuracy requests.
        if (accurate) {
            getDetector().setFeatureDetectType(2);
        } else {
            getDetector().setFeatureDetectType(0);
        }
        return getDetector().faceDetect_NativeBitmap(nativeBitmap);
    }

    @NonNull
    public FaceDetector getDetector() {
        if (detector == null) {
            detector = new FaceDetector();
        }
        return detector;
    }

    @NonNull
    public FaceDetectStrategy getStrategy() {
        if (strategy == null) {
            strategy = new DefaultFaceStrategy();
        }
        return strategy;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化人脸库
     */
    public void initDetector() {
        try {
            getDetector().faceDetect_init(BaseApplication.a(), null);

            // 全局设置检测人脸数
            getDetector().getConfig().faceLimit = 5;
            getDetector().getConfig().smoothThreshold = getStrategy().getSmoothThreshold();
            getDetector().flushConfig();
            // The strategy's mode is applied after flushConfig; the feature type is left for
            // detectFaces to set on each call.
            getDetector().setFaceDetectMode(getStrategy().getDetectMode());
            initialized = true;
        } catch (Throwable throwable) {
            Debug.c(throwable);
        }
    }

    /**
     * 默认的人脸检测策略实现
     */
    private static class DefaultFaceStrategy implements FaceDetectStrategy {

        @NonNull
        @Override
        public MTFaceConstant.FaceDetectMode getDetectMode() {
            // A fixed mode regardless of device or build type; only the smooth threshold varies in
            // debug builds.
            return MTFaceConstant.FaceDetectMode.FaceDetectMode_FD_FA;
        }

        @Override
        public float getSmoothThreshold() {
            return AppConfig.isDebug() ? AppConfig.getDebugSmoothThreshold() :
                0.8F;
        }
    }
}
