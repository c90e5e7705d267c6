/*
 * Runs face detection on preview frames and hands the results to listeners. In onCreate the
 * component registers with MTCameraPreviewManager as both frame processor and result listener. The
 * preview manager calls processFrame on a worker thread; it picks an EXIF orientation code, pushes
 * any pending mode, feature-type, face-limit and config changes into the detector, and detects
 * into a pooled FaceData that it then rotates and scales. Results return through
 * onFaceDataDetected, where face rects are mapped onto the on-screen preview rect and sent to the
 * optional FaceRectListener view and to each FaceListener. Setters on other threads only raise
 * volatile flags, which the worker thread consumes at the start of its next frame.
 */
package com.renvozo.library.camera.component.fdmanager;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.facedetect.MTFaceConstant;
import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.OrientationUtils;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraException;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.ObjectPool;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceDetectionManager extends CameraComponent
        implements MTCameraPreviewManager.DetectionListener, MTCameraPreviewManager.DetectionProcessor {
    private static final String TAG = "MTFaceDetectionManager";
    /**
     * Screen rect of the preview, taken from onDisplayRectChanged; transformFaceRects scales and
     * offsets face rects into it.
     */
    private final Rect previewRect = new Rect();
    private final List<FaceListener> listeners = new ArrayList<>(10);
    private int targetId;
    /**
     * Reaches the detector config only while faceLimitChanged is set; that flag starts true, so
     * the first frame applies this value.
     */
    private int faceLimit = -1;
    private volatile boolean paused;
    private volatile boolean faceLimitChanged = true;
    /**
     * Last FaceData filled by detectFaces; each frame replaces it with a fresh object from the
     * pool.
     */
    private FaceData faceData;
    /**
     * Degrees in 0..359 from updateDisplayOrientation; detectFaces turns it into an EXIF
     * orientation code.
     */
    private int displayOrientation;
    private ObjectPool<FaceData> faceDataPool = new ObjectPool<>(4);
    /**
     * Mode used while detection runs; normalDetectMode replaces it while the preview manager
     * reports detection as paused.
     */
    private MTFaceConstant.FaceDetectMode detectMode = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_FAST;
    private MTFaceConstant.FaceDetectMode
            normalDetectMode = MTFaceConstant.FaceDetectMode.FaceDetectMode_FT_FD_NORMAL;
    /**
     * The flags start true so that the first processed frame pushes mode and config into a newly
     * set detector.
     */
    private volatile boolean detectModeChanged = true;
    private volatile boolean configReset = true;
    private volatile boolean configFlushNeeded = false;
    private volatile boolean detectTypeChanged = false;
    private volatile int detectType = 0;
    /**
     * Feature-type bits per module; applyDetectType ORs every non-null value into detectType.
     */
    private final Map<String, Integer> detectTypes = new HashMap<>();
    /**
     * Guards detectTypes and the recheck of detectTypeChanged between caller threads and the
     * worker thread.
     */
    private final Object lock = new Object();
    /**
     * Created lazily and reused for every frame, so the mapping loop allocates no new objects.
     */
    private Matrix transformMatrix;
    private RectF tempRectF;
    @Nullable
    private FaceRectListener rectListener;
    /**
     * Volatile so a detector set on another thread is seen by the worker thread at its next frame.
     */
    private volatile com.renvozo.core.facedetect.FaceDetector detector;

    private FaceDetectionManager(Builder builder) {
        faceLimit = builder.faceLimit;
        targetId = builder.targetId;
    }

    public void setFaceDetector(com.renvozo.core.facedetect.FaceDetector faceDetector) {
        this.detector = faceDetector;
    }

    /**
     * Takes effect at the next frame, and only while not paused; while paused the native side
     * keeps normalDetectMode.
     */
    public void setDetectMode(MTFaceConstant.FaceDetectMode detectMode) {
        CameraLog.debug(TAG, "set face detect mode by user,old mode is "
                + this.detectMode + ",new mode is " + detectMode);
        this.detectMode = detectMode;
        detectModeChanged = true;
    }

    /**
     * 增加添加功能特征类型
     *
     * @param module 需要人脸特征的模块
     * @param type 人脸识别的特征类型
     */
    public void setDetectType(@NonNull String module, int type) {
        // Putting a module again replaces its earlier type rather than adding to it. Passing 0
        // removes that module's bits from the combined mask on the next frame.
        synchronized (lock) {
            detectTypes.put(module, type);
            detectTypeChanged = true;
        }
    }

    public void setFaceLimit(int faceLimit) {
        // Applied at the next frame. detectFaces also requests a config flush for it.
        this.faceLimit = faceLimit;
        this.faceLimitChanged = true;
    }

    public boolean addListener(FaceListener listener) {
        // Rejects null and duplicates and returns false for them, so the same listener is never
        // notified twice.
        return listener != null && !listeners.contains(listener) && listeners.add(listener);
    }

    @Nullable
    public FaceDetector.FDFAConfig getFdfaConfig() {
        if (detector == null) {
            return null;
        }
        // Returns the detector's live config object; detectFaces edits faceLimit on it the same
        // way and then relies on a flush request before the next frame.
        return detector.getConfig();
    }

    public void requestConfigFlush() {
        // Consumed by detectFaces on the worker thread, which calls flushConfig once and clears
        // the flag.
        configFlushNeeded = true;
    }

    /**
     * 无论何时调用都不会为null
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public FaceData obtainFaceData() {
        // acquire yields null when the pool is empty; a new instance is then made, and
        // recycleFaceData hands it to the pool later.
        FaceData faceData = faceDataPool.acquire();
        return faceData != null ? faceData : new FaceData();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Override
    public void recycleFaceData(FaceData faceData) {
        // Null is ignored, so a frame that produced no result can be recycled without a check.
        if (faceData != null) {
            faceDataPool.release(faceData);
        }
    }

    @Override
    public void onDetectionPaused() {
        // Raising detectModeChanged makes the next frame switch the native mode to
        // normalDetectMode.
        paused = true;
        detectModeChanged = true;
    }

    @Override
    public void onDetectionResumed() {
        // Raising detectModeChanged makes the next frame restore the user's detectMode.
        paused = false;
        detectModeChanged = true;
    }

    /**
     * <br>
     * faceListener 不为空的时候进行人脸识别的分发，不然人脸识别直接返回。
     */
    @Override
    public boolean isDetectionRequired() {
        // A face-rect view alone is enough to keep detection running. Otherwise at least one
        // FaceListener must report isActive.
        if (rectListener != null) {
            return true;
        }
        if (listeners.isEmpty()) {
            return false;
        }
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDisplayRectChanged(@NonNull Rect screen, @NonNull Rect picSize) {
        super.onDisplayRectChanged(screen, picSize);
        // Copied rather than kept as a reference, so later changes to the caller's Rect don't move
        // the mapping.
        previewRect.set(screen);
    }

    @Override
    protected void onPreviewStarted(@NonNull MTCamera camera) {
        super.onPreviewStarted(camera);
        // The orientation depends on both camera info and display rotation, so it is recomputed
        // whenever either one may have changed.
        updateDisplayOrientation();
    }

    @Override
    protected void onDisplayRotationChanged(int displayRotation) {
        super.onDisplayRotationChanged(displayRotation);
        updateDisplayOrientation();
    }

    @Override
    protected void onCameraClosed(@NonNull MTCamera camera) {
        super.onCameraClosed(camera);
        // Makes the next frame call Reset on the detector and reapply the feature types.
        configReset = true;
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        // A newly opened camera may face the other way, so mode and face limit are pushed again on
        // its first frame.
        detectModeChanged = true;
        faceLimitChanged = true;
    }

    @Override
    protected void onViewCreated(@NonNull CameraContext cameraContext, @NonNull MTCameraLayout layout,
                                 Bundle savedInstanceState) {
        super.onViewCreated(cameraContext, layout, savedInstanceState);
        // The view with targetId must implement FaceRectListener, or the cast throws
        // ClassCastException.
        rectListener = (FaceRectListener) cameraContext.findViewById(targetId);
    }

    @Override
    protected void onCreate(@NonNull CameraContext cameraContext, @Nullable Bundle savedInstanceState) {
        super.onCreate(cameraContext, savedInstanceState);
        // Without the preview manager no frames would ever arrive, so creation fails at once. The
        // casts pick the matching register overload for each role.
        MTCameraPreviewManager previewManager = getComponent(MTCameraPreviewManager.class);
        if (previewManager == null) {
            throw new MTCameraException("You must add MTCameraPreviewManager into MTCamera.");
        }
        previewManager.register((MTCameraPreviewManager.DetectionProcessor) this);
        previewManager.register((MTCameraPreviewManager.DetectionListener) this);
    }

    /**
     * CPU密集处理
     */
    @WorkerThread
    private FaceData detectFaces(int textureId, ByteBuffer texData, @NonNull byte[] data, int width, int height,
                                 float scale, boolean fromTexture) {
        // The volatile detector is read once into a local, so the whole frame uses one detector
        // even if setFaceDetector runs meanwhile. Returns null when there is no detector or no
        // camera info.
        com.renvozo.core.facedetect.FaceDetector fd = detector;
        if (fd == null) {
            CameraLog.error(TAG, "it has not set FaceDetector obj");
            return null;
        }
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo == null) {
            return null;
        }
        int orientation = displayOrientation % 360;

        // Default only; every branch below assigns a code. The codes follow the EXIF orientation
        // scale: 1, 6, 3 and 8 for 0, 90, 180 and 270 degrees.
        int exifOrientation = 6;
        boolean isBackCamera = cameraInfo.getFacing() == MTCamera.Facing.BACK;

        // Texture frames: add 180 when needRotate180 holds for this facing, then subtract 90, with
        // negatives wrapping to 270. Example: 90 without the flip gives 0 and code 1; 0 gives 270
        // and code 8.
        if (fromTexture) {

            if (OrientationUtils.needRotate180(!isBackCamera)) {
                orientation = (orientation + 180) % 360;
            }
            orientation = (orientation - 90) >= 0 ? orientation - 90 : 270;
            switch (orientation) {
                case 0:
                    exifOrientation = 1;
                    break;
                case 90:
                    exifOrientation = 6;
                    break;
                case 180:
                    exifOrientation = 3;
                    break;
                case 270:
                    exifOrientation = 8;
                    break;
                default:
                    exifOrientation = 1;
            }
        } else {
            // NV21 from the front camera uses the mirrored counterparts 2, 7, 4 and 5 of the back
            // camera codes 1, 6, 3 and 8.
            if (!isBackCamera) {
                switch (orientation) {
                    case 0:
                        exifOrientation = 2;
                        break;
                    case 90:
                        exifOrientation = 7;
                        break;
                    case 180:
                        exifOrientation = 4;
                        break;
                    case 270:
                        exifOrientation = 5;
                        break;
                    default:
                        exifOrientation = 1;
                }
            } else {
                switch (orientation) {
                    case 0:
                        exifOrientation = 1;
                        break;
                    case 90:
                        exifOrientation = 6;
                        break;
                    case 180:
                        exifOrientation = 3;
                        break;
                    case 270:
                        exifOrientation = 8;
                        break;
                    default:
                        exifOrientation = 1;
                }
            }
        }

        faceData = obtainFaceData();
        // Reset clears native state, including the feature type, so detectTypeChanged is raised to
        // reapply it in this same frame.
        if (configReset) {
            fd.Reset();
            detectTypeChanged = true;
            configReset = false;
        }
        if (detectModeChanged) {
            long beginTime = System.currentTimeMillis();
            MTFaceConstant.FaceDetectMode detectModeNative;
            if (paused) {
                CameraLog.debug(TAG, "check the detect mode is changed set into native, " + normalDetectMode);
                detectModeNative = normalDetectMode;
            } else {
                CameraLog.debug(TAG, "check the detect mode is changed set into native, " + detectMode);
                detectModeNative = detectMode;
            }
            fd.setFaceDetectMode(detectModeNative);
            detectModeChanged = false;
            CameraLog.debug(TAG, "check the detect mode is changed set into native cost time:" + (System.currentTimeMillis() - beginTime));
        }
        applyDetectType(fd);
        // Must run before the flush check below, so the new limit is flushed in this same frame
        // rather than the next.
        if (faceLimitChanged) {
            fd.getConfig().faceLimit = faceLimit;
            CameraLog.debug(TAG, "set faceLimit:" + faceLimit);
            requestConfigFlush();
            faceLimitChanged = false;
        }
        if (configFlushNeeded) {
            fd.flushConfig();
            configFlushNeeded = false;
        }
        if (fromTexture) {
            // A direct buffer goes to native as is. A heap buffer is passed through its backing
            // array, which a read-only or array-less buffer cannot provide.
            if (texData.isDirect()) {
                fd.faceDetect_Data(texData, width, height, data, textureId, exifOrientation, faceData);
            } else {
                fd.faceDetect_Data(texData.array(), width, height, data, textureId, exifOrientation, faceData);
            }

        } else {
            //此处data 为 NV21 数据结构
            fd.faceDetect_Data(data, width, height,
                    FaceDetector.PIXEL_FORMAT.PIXEL_FORMAT_NV21, width, exifOrientation,
                    faceData);
        }

        //人脸亮度数据计算
        MTFaceUtils.calculateAvgBrightnessBigFace(data, width, height, width, faceData);

        // Face coordinates are first rotated by the same EXIF code the detector was given, then
        // multiplied by scale.
        MTFaceUtils.rotateFaceDataByExifOrientation(faceData, exifOrientation);
        MTFaceUtils.scaleFaceData(faceData, scale);
        return faceData;
    }

    /**
     * Checking the volatile flag first skips the lock on most frames; the recheck inside the lock
     * keeps two threads from both applying the mask. Example: modules with 1 and 4 give a mask of
     * 5.
     */
    private void applyDetectType(com.renvozo.core.facedetect.FaceDetector detector) {
        if (detectTypeChanged) {
            synchronized (lock) {
                if (detectTypeChanged) {
                    detectType = 0;
                    for (Map.Entry<String, Integer> typeEntry : detectTypes.entrySet()) {
                        Integer type = typeEntry.getValue();
                        if (type != null) {
                            detectType |= type;
                        }
                    }
                    CameraLog.debug(TAG, "check the detect type is changed set into native, " + detectType);
                    detector.setFeatureDetectType(detectType);
                    detectTypeChanged = false;
                }
            }
        }
    }

    /**
     * Callbacks for full detection results together with the source NV21 frame.
     */
    public interface FaceListener {
        /**
         * <br>
         * 人脸识别结果回调
         *
         * @param faceData             人脸数据，可能为空
         * @param faceRectList         人脸坐标数据
         * @param data                 NV21数据
         * @param dataWidth            NV21宽
         * @param dataHeight           NV21高
         * @param dataOrientation      NV21方向
         * @param dataMirror           NV21是否镜像
         * @param processedDataFacing
         */
        @WorkerThread
        void onFaceDataAvailable(@Nullable FaceData faceData, @Nullable List<Rect> faceRectList,
                                 byte[] data, int dataWidth, int dataHeight,
                                 int dataOrientation, boolean dataMirror,
                                 MTCamera.Facing processedDataFacing);

        /**
         * Only consulted by isDetectionRequired; notifyListeners still calls inactive listeners
         * while detection runs for others.
         */
        boolean isActive();
    }

    /**
     * Implemented by the view found through targetId. It receives rects already mapped onto the
     * preview rect.
     */
    public interface FaceRectListener {
        /**
         * 如果没有识别到人脸，{@param faceRectList} 返回null
         */
        @WorkerThread
        void onFaceRectsDetected(@Nullable List<Rect> faceRectList);
    }

    @WorkerThread
    protected void notifyListeners(@Nullable FaceData faceData,
                                   @Nullable List<Rect> faceRectList,
                                   byte[] data,
                                   int width,
                                   int height,
                                   int orientation,
                                   boolean mirror,
                                   MTCamera.Facing processedDataFacing) {
        // Called on the worker thread for every frame, including frames where faceData is null.
        for (int i = 0; i < listeners.size(); i++) {
            FaceListener listener = listeners.get(i);
            listener.onFaceDataAvailable(faceData, faceRectList, data, width, height,
                    orientation, mirror, processedDataFacing);
        }
    }

    private void updateDisplayOrientation() {
        // Display rotations 90 and 270 are swapped first. Back camera: (camera - display + 360) %
        // 360, so camera 90 with display 90 becomes 90 - 270 + 360 = 180. Front camera: (360 -
        // (camera + display) % 360) % 360, so camera 270 with display 0 gives 90. Without camera
        // info the previous value stays.
        int displayOrientation = getDisplayRotation();
        MTCamera.CameraInfo info = getCameraInfo();
        if (info != null) {
            int cameraOrientation = info.getOrientation();
            if (displayOrientation == 90) {
                displayOrientation = 270;
            } else if (displayOrientation == 270) {
                displayOrientation = 90;
            }
            if (info.getFacing() == MTCamera.Facing.FRONT) {
                this.displayOrientation = (360 - (cameraOrientation + displayOrientation) % 360) % 360;
            } else {
                this.displayOrientation = (cameraOrientation - displayOrientation + 360) % 360;
            }
        }
    }

    @Override
    public void onFaceDataDetected(@Nullable FaceData faceData, byte[] data, int width, int height, int orientation,
                                   boolean mirror, MTCamera.Facing processedDataFacing) {
        // Results from the preview manager go straight to dispatch.
        dispatchFaceData(faceData, data, width, height, orientation, mirror, processedDataFacing);
    }

    /**
     * map the face rect data to screen coordinate
     */
    @WorkerThread
    private void transformFaceRects(List<Rect> faceRectList, int textureWidth, int textureHeight) {
        // Rewrites the rects in place, so the caller's list, which belongs to the FaceData, ends
        // up in screen coordinates.
        if (faceRectList == null || faceRectList.isEmpty()) {
            return;
        }
        if (tempRectF == null) {
            tempRectF = new RectF();
        }
        if (transformMatrix == null) {
            transformMatrix = new Matrix();
        }

        int orientation = getDisplayRotation();
        Matrix matrix = transformMatrix;
        //reverse texture orientation
        matrix.reset();
        // Rotating by the negative display rotation and translating back keeps points in positive
        // space. At 90 a point (x, y) becomes (y, textureHeight - x); at 180 it becomes
        // (textureWidth - x, textureHeight - y).
        matrix.setRotate(-orientation);
        switch (orientation) {
            case 90:
                matrix.postTranslate(0, textureHeight);
                break;
            case 180:
                matrix.postTranslate(textureWidth, textureHeight);
                break;
            case 270:
                matrix.postTranslate(textureWidth, 0);
                break;
            default:
        }
        //scale to the preview rect
        int pWidth = previewRect.width();
        int pHeight = previewRect.height();
        float dx = previewRect.left;
        float dy = previewRect.top;
        // Stretches the texture to the preview rect, then shifts it to the rect's origin. Example:
        // a 720x1280 texture in a 1080x1920 preview scales 1.5 on both axes.
        matrix.postScale(pWidth / (float) textureWidth, pHeight / (float) textureHeight);
        matrix.postTranslate(dx, dy);
        //transform rect
        for (int i = 0; i < faceRectList.size(); i++) {
            Rect rect = faceRectList.get(i);
            // Null entries are left untouched instead of failing the whole list.
            if (tempRectF == null || rect == null) {
                continue;
            }
            tempRectF.set(rect);
            matrix.mapRect(tempRectF);
            // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
            rect.set((int) (tempRectF.left + 0.5f), (int) (tempRectF.top + 0.5f),
                    (int) (tempRectF.right + 0.5f), (int) (tempRectF.bottom + 0.5f));
        }
    }

    /**
     * 分发
     */
    @WorkerThread
    private void dispatchFaceData(@Nullable FaceData faceData,
                                  byte[] data,
                                  int width,
                                  int height,
                                  int orientation,
                                  boolean mirror,
                                  MTCamera.Facing processedDataFacing) {
        // Stays null when there is no FaceData; then the rect view is not called and listeners get
        // null rects.
        ArrayList<Rect> faceRectList = null;
        if (faceData != null) {
            int faceCount = faceData.getFaceCount();
            faceRectList = faceData.getFaceRectList();
            int textureOrientation = getDisplayRotation();
            int textureWidth;
            int textureHeight;
            // The detect size is taken in sensor order. At 90 or 270 display rotation it is
            // swapped, so transformFaceRects works in display order.
            if (textureOrientation == 0 || textureOrientation == 180) {
                textureWidth = faceData.getDetectWidth();
                textureHeight = faceData.getDetectHeight();
            } else {
                textureWidth = faceData.getDetectHeight();
                textureHeight = faceData.getDetectWidth();
            }
            transformFaceRects(faceRectList, textureWidth, textureHeight);
            if (rectListener != null) {
                // Decided by faceCount, not by the list's size, so the view gets null whenever no
                // face was found.
                if (faceCount == 0) {
                    rectListener.onFaceRectsDetected(null);
                } else {
                    rectListener.onFaceRectsDetected(faceRectList);
                }
            }
        }
        notifyListeners(faceData, faceRectList, data, width, height, orientation,
                mirror, processedDataFacing);
    }

    @WorkerThread
    @Override
    public FaceData processFrame(int textureId, ByteBuffer texData, @NonNull byte[] data, int width, int height,
                                 float scale, boolean fromTexture) {
        // Entry point from the preview manager on its worker thread. The returned FaceData comes
        // from the pool and is given back through recycleFaceData.
        return detectFaces(textureId, texData, data, width, height, scale, fromTexture);
    }

    public static class Builder {
        /**
         * Defaults: face limit -1 and target id 0.
         */
        private int faceLimit = -1;
        @IdRes
        private int targetId;

        public Builder setFaceLimit(int faceLimit) {
            this.faceLimit = faceLimit;
            return this;
        }

        public FaceDetectionManager build() {
            return new FaceDetectionManager(this);
        }

        public Builder setTargetId(@IdRes int targetId) {
            this.targetId = targetId;
            return this;
        }
    }
}
