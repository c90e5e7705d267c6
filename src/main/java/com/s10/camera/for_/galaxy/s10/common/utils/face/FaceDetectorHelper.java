/*
 * Holds one process-wide face detector and sets it up with a device-adapted strategy. initDetector
 * configures the detector from the strategy, then notifies the init listener on the main thread.
 * AdaptiveFaceStrategy picks fast or normal detection from memory, screen width and core count,
 * decided once per process. Two static flags can force fast mode, and debug builds can override
 * both the mode and the smooth threshold.
 */
package com.s10.camera.for_.galaxy.s10.common.utils.face;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.facedetect.MTFaceConstant;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.MemoryUtils;

/**
 * 人脸检测工具帮助类
 */
public class FaceDetectorHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FaceDetectorHelper instance = null;
    /**
     * Both flags are read by AdaptiveFaceStrategy.getDetectMode; when either is true, it forces
     * fast mode regardless of the device check.
     */
    private static boolean lowFrameRate = false;
    private static boolean complexArEffect = false;
    private FaceDetector detector;
    private FaceDetectStrategy strategy;
    private InitListener initListener;
    private boolean initialized = false;

    private FaceDetectorHelper() {
        detector = new FaceDetector();
    }

    public static FaceDetectorHelper getInstance() {
        if (instance == null) {
            synchronized (FaceDetectorHelper.class) {
                if (instance == null) {
                    instance = new FaceDetectorHelper();
                }
            }
        }
        return instance;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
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
            strategy = new AdaptiveFaceStrategy();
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
            long startTime = System.currentTimeMillis();
            getDetector().faceDetect_init(BaseApplication.a(), null);
            getDetector().setFeatureDetectType(3);
            // Face limit 5 and the strategy's smooth threshold go into the config object, and
            // flushConfig is called only after both are written.
            getDetector().getConfig().faceLimit = 5;
            getDetector().getConfig().smoothThreshold = getStrategy().getSmoothThreshold();
            getDetector().flushConfig();
            com.renvozo.flycamera.log.Logger2.setEnabled(AppConfig.isDebug());
            initialized = true;
            // The listener runs on the main looper even when initDetector is called from a worker
            // thread. It is checked again inside run because it may be replaced or cleared before
            // the post executes.
            if (initListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (initListener != null) {
                            initListener.onDetectorReady(getDetector());
                        }
                    }
                });
            }
            Debug.a("FaceDetectorHelper",
                "人脸库初始化完毕 耗时 = " + (System.currentTimeMillis() - startTime)
                    + "ms");
        } catch (Throwable throwable) {
            // Catching Throwable covers Errors as well as exceptions; the failure is only logged,
            // initialized stays false and no callback is made.
            Debug.c(throwable);
        }
    }

    /**
     * 自适应的人脸检测策略实现
     */
    private static class AdaptiveFaceStrategy implements FaceDetectStrategy {

        /**
         * 最低最大内存
         */
        private static final long MIN_MAX_MEMORY = 3072L;

        /**
         * -1 means not yet decided, 1 means fast mode and 0 means normal mode, so the device check
         * runs once per process.
         */
        private static int cachedMode = -1;

        private static boolean isLowMemory(long maxMemory) {
            return maxMemory < MIN_MAX_MEMORY;
        }

        /**
         * 是否使用FAST模式，结果会被缓存
         */
        private static boolean shouldUseFastMode() {
            // 如果已经有结果了，就直接使用
            if (cachedMode != -1) {
                return cachedMode == 1;
            }
            // One weak trait is enough: 8 cores, screen width 1080 and total memory 4096 stay
            // normal, but the same device at width 720 goes fast.
            boolean result;
            // 小内存一定要用快速模式
            if (isLowMemory(MemoryUtils.getTotalMemory())
                || isLowResolution()
                || hasFewCores()) {
                result = true;
            } else {
                result = false;
            }
            if (result) {
                cachedMode = 1;
            } else {
                cachedMode = 0;
            }
            return result;
        }

        private static boolean isLowResolution() {
            return com.renvozo.library.util.c.DeviceHelper.getScreenWidth() <= 720;
        }

        private static boolean hasFewCores() {
            return Runtime.getRuntime().availableProcessors() < 4;
        }

        @NonNull
        @Override
        public MTFaceConstant.FaceDetectMode getDetectMode() {
            MTFaceConstant.FaceDetectMode result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_NORMAL;
            if (shouldUseFastMode()) {
                result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_FAST;
            }

            // Applied after the device check, so these flags can only move the mode to fast; only
            // the debug override below can change it afterwards.
            if (complexArEffect
                || lowFrameRate) {
                Debug.a("FaceDetectorHelper", "因为复杂度高的AR效果或者预览帧率低强制设置为fast模式");
                result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_FAST;
            }
            if (AppConfig.isDebug()) {
                // Debug settings 0 to 5 replace the mode outright; any other value keeps the mode
                // chosen above.
                switch (AppConfig.getDebugFaceDetectMode()) {
                    case 0:
                        result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_FAST;
                        break;
                    case 1:
                        result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_NOFD_FAST;
                        break;
                    case 2:
                        result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_NORMAL;
                        break;
                    case 3:
                        result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_NOFD_NORMAL;
                        break;
                    case 4:
                        result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_ACCURATE;
                        break;
                    case 5:
                        result = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_NOFD_ACCURATE;
                        break;
                    default:
                        break;
                }
            }
            Debug.a("FaceDetectorHelper", "当前人脸库的模式 = " + result);
            return result;
        }

        @Override
        public float getSmoothThreshold() {
            // Release builds use 0.8; debug builds take the value from AppConfig.
            return AppConfig.isDebug() ? AppConfig.getDebugSmoothThreshold() :
                0.8F;
        }
    }

    /**
     * Receives the ready detector on the main thread after a successful initDetector.
     */
    public interface InitListener {

        public void onDetectorReady(FaceDetector detector);
    }
}
