/*
 * Finds body skeleton key points in camera preview frames and passes them to registered listeners.
 * onCreate registers the component as a frame detector with MTCameraPreviewManager and throws if
 * that component is absent. The manager calls detect with each frame, which fills a pooled data
 * object through the shared detector; it later hands that object to onDetected for delivery and to
 * recycle for return to the pool. setModel loads models on a single background thread. After each
 * camera open, frames only count toward a warm-up and are not delivered until the warm-up ends.
 */
package com.renvozo.library.camera.component.bodypose;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.flycamera.OrientationUtils;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.ObjectPool;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import test.meitu.com.mtbodypose.MTbodyposeData;
import test.meitu.com.mtbodypose.MTbodyposeDetector;

public class BodyPoseComponent extends CameraComponent implements MTCameraPreviewManager.FrameDetector {
    /**
     * loadTime and detectTime only feed the timing log lines.
     */
    private long loadTime;
    private long detectTime;
    /**
     * Volatile so the double-checked creation in getLoadExecutor sees a fully built executor.
     */
    private volatile ThreadPoolExecutor loadExecutor;
    private String poseModelPath;
    private String rcnnModelPath;
    private String rpnModelPath;
    /**
     * Set by loadModel on the loader thread, even when nothing was loaded; cleared again when the
     * warm-up ends.
     */
    private boolean modelLoaded;
    private int skeletonCount;//姿态数量
    private int frameCounter; //帧数计数
    private boolean warmingUp; //是否在预热

    /**
     * Holds data objects returned through recycle for reuse. allData keeps every object obtainData
     * ever created, so onDestroy can release them whether or not they are back in the pool.
     */
    private ObjectPool<MTbodyposeData> dataPool = new ObjectPool<>(4);
    private final List<BodyPoseListener> listeners = new ArrayList<>(10);// 监听器队列
    private List<MTbodyposeData> allData = new ArrayList<>(4);
    private final Object lock = new Object();

    private final MTbodyposeDetector detector = MTbodyposeDetector.getInstance();

    /**
     * Maps a normalized rectangle to pixels, e.g. (0.1, 0.2, 0.9, 0.8) with width 1000 and height
     * 500 gives (100, 100, 900, 400).
     */
    private RectF scaleRect(RectF normalizeRect, int width, int height) {
        return new RectF(normalizeRect.left * width,
                normalizeRect.top * height,
                normalizeRect.right * width,
                normalizeRect.bottom * height);
    }

    @Override
    public Object detect(ByteBuffer image, int width, int height, int stride, boolean isImageMirrored, int displayOrientation) {
        // Without a loaded model no detection runs and the frame's result is null.
        if (detector.isModelLoaded()) {
            return detectSkeleton(image, width, height, stride, isImageMirrored ,displayOrientation);
        }
        return null;
    }


    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        // Every camera open restarts the warm-up and its frame count.
        frameCounter = 0;
        warmingUp = true;
    }

    @Override
    protected void onCreate(@NonNull CameraContext cameraContext, @Nullable Bundle savedInstanceState) {
        super.onCreate(cameraContext, savedInstanceState);
        final MTCameraPreviewManager previewManager = getComponent(MTCameraPreviewManager.class);
        if (previewManager == null) {
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        }

        previewManager.addFrameDetector(this);
    }

    public void addListener(BodyPoseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void recycle(Object opaque) {
        if (opaque != null) {
            dataPool.release((MTbodyposeData) opaque);
        }
    }

    @Override
    public void onDetected(Object data, int displayOrientation, boolean isImageMirrored, int width, int height, RectF normalizeRect) {
        // The count starts at camera open, but the warm-up can only end after a model is loaded or
        // the detector is initialized. It ends on the first frame past 8, so at least nine frames
        // are swallowed. The detector is then disabled until onCameraClosed enables it again.
        if (warmingUp) {
            frameCounter++;
            if (modelLoaded || detector.isInitialized()) {
                if (frameCounter > 8) {
                    detector.setEnabled(false);//预热完毕 禁用detector
                    warmingUp = false;
                    modelLoaded = false;
                }
            }
            return;
        }

        final MTbodyposeData skeletonData = (MTbodyposeData) data;
        int widthCalculate = width;
        int heightCalculate = height;
        // At display orientation 0 or 180 the width and height are swapped before the normalized
        // rectangle is scaled to pixels.
        if (displayOrientation == 0 || displayOrientation == 180) {
            widthCalculate = height;
            heightCalculate = width;
        }

        final ArrayList<PointF> points = skeletonData.getPoints(1, width, height);
        // When no points come back, active listeners still get the skeleton count, with zero
        // points and null arrays.
        if (points == null) {
            for (int i = 0; i < listeners.size(); i++) {
                final BodyPoseListener listener = listeners.get(i);
                if (listener.isActive()) {
                    listener.onSkeletonDetected(skeletonData.getCount(), 0, null, null, null, null);
                }
            }
            return;
        }

        // Each point is moved into the visible rectangle's frame and centered, with y pointing up.
        // Example: left 100, width 800, x 500 gives 400 / 800 - 0.5 = 0; top 100, height 300, y
        // 100 gives 0.5, the top edge.
        float[] skeletonPoints = new float[points.size() * 2];
        RectF scaleRect = scaleRect(normalizeRect, widthCalculate, heightCalculate);
        float scaleWidth = scaleRect.width();
        float scaleHeight = scaleRect.height();
        float left = scaleRect.left;
        float top = scaleRect.top;

        // For orientation 0 or 180 the rectangle's axes are swapped as well, so point x is
        // measured against its vertical extent.
        if (displayOrientation == 0 || displayOrientation == 180) {
            scaleWidth = scaleRect.height();
            scaleHeight = scaleRect.width();
            left = scaleRect.top;
            top = scaleRect.left;
        }
        for (int i = 0; i < points.size(); i++) {
            skeletonPoints[2 * i] = (points.get(i).x - left) / scaleWidth - 0.5f;
            skeletonPoints[2 * i + 1] = - (points.get(i).y - top) / scaleHeight + 0.5f;
        }

        for (int i = 0; i < listeners.size(); i++) {
            final BodyPoseListener listener = listeners.get(i);
            // Only active listeners are called, and only when both the data and the rectangle are
            // present; scores and nodes are always passed as null.
            if (data != null && normalizeRect != null && listener.isActive()) {
                listener.onSkeletonDetected(skeletonData.getCount(), points.size(), skeletonPoints, skeletonData.getConfidence(1), null, null);
            }
        }
    }

    /**
     * 设置检测器模型，在后台线程加载
     *
     * @param poseModel pose模型路径
     * @param rcnnModel rcnn模型路径
     * @param rpnModel  rpn模型路径
     * @return 总是返回true
     */
    public boolean setModel(String poseModel, String rcnnModel, String rpnModel) {
        // The paths are stored before the task is queued because loadModel reads them from the
        // fields. Repeated calls run one after another on the single loader thread.
        poseModelPath = poseModel;
        rcnnModelPath = rcnnModel;
        rpnModelPath = rpnModel;
        getLoadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadModel();
            }
        });
        return true;
    }

    @Override
    protected void onCameraClosed(@NonNull MTCamera camera) {
        super.onCameraClosed(camera);
        // Undoes the setEnabled(false) applied at the end of the warm-up.
        detector.setEnabled(true);
    }

    @Override
    protected void onDestroy(@NonNull CameraContext cameraContext) {
        super.onDestroy(cameraContext);
        // Releases every data object created, then the shared detector.
        for (int i = 0; i < allData.size(); i++) {
            MTbodyposeData mtbodyposeData = allData.get(i);
            if (mtbodyposeData != null) {
                mtbodyposeData.release();
            }
        }
        detector.release();
    }

    @WorkerThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    private MTbodyposeData detectSkeleton(ByteBuffer image, int width, int height, int stride, boolean isImageMirrored, int displayOrientation) {
        MTbodyposeData skeletonData;
        int detectRotation = 0;

        if (image != null) {
            // For mirrored frames the rotation starts from displayOrientation modulo 360 and adds
            // 180 when OrientationUtils reports mirroring for this facing. Example: 90 on a
            // mirrored front camera gives 270. A negative remainder is replaced by 270, and frames
            // that are not mirrored use 0.
            if (isImageMirrored) {
                MTCamera.CameraInfo cameraInfo = getCameraInfo();
                if (cameraInfo == null) {
                    return null;
                }
                detectRotation = displayOrientation % 360;
                boolean isCameraBackFacing = cameraInfo.getFacing() == MTCamera.Facing.BACK;
                if (OrientationUtils.isMirrored(!isCameraBackFacing)) {
                    detectRotation += 180;//如果做了frontMirror，则坐标点的x值就改变了，需要跟着一起变化
                    detectRotation = detectRotation % 360;
                }
                if (detectRotation < 0) {
                    detectRotation = 270;
                }
            } else {
                detectRotation = 0;
            }

            skeletonData = obtainData();

            detectTime = System.currentTimeMillis();
            // Direct buffers are passed as they are; heap buffers are passed through their backing
            // array.
            if (image.isDirect()) {
                skeletonCount = detector.detect(detectRotation, image, width, height, stride, skeletonData);
            } else {
                skeletonCount = detector.detect(detectRotation, image.array(), width, height, stride, skeletonData);
            }
            Log.d("MTSkeletonDetector", "SkeletonDetector_ConsumeTime: " + (System.currentTimeMillis() - detectTime));
            Log.d("MTSkeletonDetector", "SkeletonDetector_Count: " + skeletonCount);

        } else {
            Log.d("MTSkeletonDetector", "Skeleton Detector failed!");
            return null;
        }

        return skeletonData;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    private MTbodyposeData obtainData() {
        // Takes a pooled object if one is free, otherwise creates one and records it in allData.
        MTbodyposeData detectData = dataPool.acquire();
        if (detectData == null) {
            detectData = MTbodyposeData.create();
            allData.add(detectData);
        }
        return detectData;
    }

    /**
     * Loads only when all three paths are non-empty and the detector has no model yet. modelLoaded
     * is set in every case, which lets the warm-up finish.
     */
    private void loadModel() {
        CameraLog.d("MTSkeletonDetector", "setModel: poseModel " + poseModelPath + " rcnnModel " + rcnnModelPath + " rpnModel " + rpnModelPath);
        //模型路径齐全且模型尚未加载时才加载
        if (!TextUtils.isEmpty(poseModelPath) && !TextUtils.isEmpty(rcnnModelPath) && !TextUtils.isEmpty(rpnModelPath)
                && detector != null && !detector.isModelLoaded()) {
            //将需要加载的模型路径传入。
            loadTime = System.currentTimeMillis();
            detector.loadModel(poseModelPath, rcnnModelPath, rpnModelPath);

            Log.d("MTSkeletonDetector", "Meitu Skeleton_LoadModelTime: " + (System.currentTimeMillis() - loadTime));
        }
        modelLoaded = true;
    }

    /**
     * Created lazily under lock. A core size of 0 with an unbounded queue means at most one thread
     * runs, so queued loads execute one at a time, and the thread ends after 10 seconds idle.
     */
    private ThreadPoolExecutor getLoadExecutor() {
        if (loadExecutor == null) {
            synchronized (lock) {
                if (loadExecutor == null) {
                    loadExecutor = new ThreadPoolExecutor(
                            0,
                            1,
                            10000L,
                            TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new LoadThreadFactory());
                }
            }
        }
        return loadExecutor;
    }

    @Override
    public boolean isDetectionRequired() {
        if (listeners.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < listeners.size(); i++) {
                final BodyPoseListener listener = listeners.get(i);
                if (listener.isActive()) {
                    return true;
                }
            }

            return false;
        }
    }

    private static class LoadThreadFactory implements ThreadFactory {
        /**
         * Gives the loader thread a fixed name.
         */
        private String threadName = "LoadModel_BODY";

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, threadName);
        }
    }

    public interface BodyPoseListener {

        /**
         * 事件可用
         *
         * @return 是否可用
         */
        boolean isActive();

        /**
         * 获取到人体骨骼数据回调
         *
         * @param skeletonCount 人体数量
         * @param pointCount 关键点的数量
         * @param skeletonPoints   人体骨骼关键点数据
         * @param confidence     置信度数据
         * @param scores 暂时未用到
         * @param nodes  暂时未用到
         *
         */
        @WorkerThread
        void onSkeletonDetected(final int skeletonCount,
                                final int pointCount,
                               final float[] skeletonPoints,
                                final float[] confidence,
                               final int[] scores,
                               final float[] nodes);

    }

}
