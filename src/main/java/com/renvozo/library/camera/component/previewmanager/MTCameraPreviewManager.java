/*
 * Bridges the camera to the flycamera render engine, which is created lazily by whichever call
 * needs it first and is then driven by the component lifecycle. NV21 preview bytes enter through
 * onPreviewFrame and are pushed into the engine. The engine calls back frameDataCallback with the
 * frame bytes, which feeds frame listeners, then face detection, then the other detectors, in that
 * order. On its render thread the engine also calls textureModifier, which runs queued tasks and
 * then the renderer chain. Frame size and sensor orientation are volatile fields shared across
 * these threads, and the newest face data passes between detection and capture under faceDataLock.
 */
package com.renvozo.library.camera.component.previewmanager;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.CameraPreviewManager;
import com.renvozo.flycamera.engine.callback.StatusListener;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.media.TimeMapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 预览管理组件：把相机接到 flycamera 渲染引擎（CameraPreviewManager）上。引擎提供预览纹理，
 * 每帧先把相机数据交给检测，再在渲染线程上依次调用渲染器，拍照时从引擎读回原图与效果图。
 */
public class MTCameraPreviewManager extends CameraComponent {

    /**
     * Passed unchanged as the textureTarget argument to every renderer the chain calls.
     */
    private static final int TEXTURE_2D = 0x0DE1;

    public enum OrientationModeEnum {
        ORIENTATION_AUTO, ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE
    }

    /**
     * 渲染器：在渲染线程上处理一帧纹理，返回输出纹理。
     */
    public interface FrameRenderer {
        /**
         * The texture argument is the previous renderer's output, or the engine's texture for the
         * first renderer; the returned id becomes the next renderer's input. This class passes the
         * engine's width and height for both size pairs.
         */
        int render(int texture, int textureTarget, int texWidth, int texHeight, int frameWidth, int frameHeight);

        String getName();

        /**
         * Checked for every frame; a disabled renderer is skipped and its input texture flows on
         * to the next one.
         */
        boolean isEnabled();
    }

    public interface OnGLResourceListener {
        void onInitGLResource();

        void onReleaseGLResource();
    }

    public interface OnFrameListener {
        void onFrameAvailable(CameraOptions.FrameData frameData);
    }

    public interface OnCaptureFrameListener {
        void onCaptureFrameBegin();

        void onCaptureFrameEnd();
    }

    /**
     * 人脸检测处理器（运行在检测线程）
     */
    public interface DetectionProcessor {
        boolean isDetectionRequired();

        /**
         * Only the first processor whose isDetectionRequired is true is called per frame. This
         * class passes textureId 0, scale 1 and fromTexture false, and texData wraps the same
         * array as data.
         */
        FaceData processFrame(int textureId, ByteBuffer texData, @NonNull byte[] data, int width, int height,
                              float scale, boolean fromTexture);

        /**
         * Called on every registered processor, not only the one that produced the face data, once
         * a newer result has replaced it.
         */
        void recycleFaceData(FaceData faceData);

        void onDetectionPaused();

        void onDetectionResumed();
    }

    public interface DetectionListener {
        /**
         * Called for every frame. faceData is null when no processor required detection or when
         * the one that ran returned null.
         */
        void onFaceDataDetected(@Nullable FaceData faceData, byte[] data, int width, int height, int orientation,
                                boolean mirror, MTCamera.Facing processedDataFacing);
    }

    /**
     * 其他帧检测器（如人体姿态）
     */
    public interface FrameDetector {
        boolean isDetectionRequired();

        /**
         * Here stride is the frame width, and image wraps the raw frame bytes.
         */
        Object detect(ByteBuffer image, int width, int height, int stride, boolean isImageMirrored, int displayOrientation);

        /**
         * Follows only a non-null detect result, with normalizeRect always the full unit square;
         * recycle is called right after it.
         */
        void onDetected(Object data, int displayOrientation, boolean isImageMirrored, int width, int height, RectF normalizeRect);

        void recycle(Object opaque);
    }

    /**
     * 拍照读回的画面回调（主线程）
     */
    public static abstract class o {
        /** 原图（未经渲染器处理）与当时的人脸数据 */
        protected void a(@Nullable Bitmap bitmap, int orientation, FaceData faceData) {
        }

        /** 效果图 */
        protected void b(@Nullable Bitmap bitmap, int orientation) {
        }
    }

    /**
     * Each a(...) overload stores one option and returns this builder for chaining, and a() builds
     * the manager. Options left unset keep ORIENTATION_AUTO, null callbacks and a maxFaceCount of
     * 0.
     */
    public static class b_2 {
        private OrientationModeEnum orientationMode = OrientationModeEnum.ORIENTATION_AUTO;
        private o captureCallback;
        private StatusListener statusListener;
        private int maxFaceCount;

        public b_2 a(OrientationModeEnum mode) {
            this.orientationMode = mode;
            return this;
        }

        public b_2 a(o callback) {
            this.captureCallback = callback;
            return this;
        }

        public b_2 a(StatusListener listener) {
            this.statusListener = listener;
            return this;
        }

        /** 同时检测的最大人脸数 */
        public b_2 a(int maxFaceCount) {
            this.maxFaceCount = maxFaceCount;
            return this;
        }

        public MTCameraPreviewManager a() {
            return new MTCameraPreviewManager(this);
        }
    }

    /**
     * 渲染信息：w() 返回，c() 为当前帧信息，e() 为输出尺寸。
     */
    public class RenderInfo {
        public FrameInfo c() {
            return frameInfo;
        }
    }

    public class FrameInfo {
        /**
         * Example: a 1280x720 frame with sensorOrientation 90 gives 90 % 180 = 90, so the result
         * is 720x1280; at 0 or 180 it stays 1280x720. Before the first frame both sides are 0.
         */
        public Size e() {
            // The output is drawn upright: a sensor turned by 90 or 270 degrees swaps the frame's sides.
            return sensorOrientation % 180 != 0 ? new Size(frameHeight, frameWidth) : new Size(frameWidth, frameHeight);
        }
    }

    private final OrientationModeEnum orientationMode;
    private final o captureCallback;
    private final StatusListener statusListener;
    private final int maxFaceCount;
    /**
     * These lists are copy-on-write so engine threads can iterate them while the main thread
     * registers; a running loop keeps seeing the list as it was when the loop began.
     */
    private final List<OnGLResourceListener> glResourceListeners = new CopyOnWriteArrayList<>();
    private final List<OnFrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private final List<OnCaptureFrameListener> captureFrameListeners = new CopyOnWriteArrayList<>();
    private final List<DetectionProcessor> detectionProcessors = new CopyOnWriteArrayList<>();
    private final List<DetectionListener> detectionListeners = new CopyOnWriteArrayList<>();
    private final List<FrameDetector> frameDetectors = new CopyOnWriteArrayList<>();
    /**
     * A plain list, so every access goes through synchronized(frameTasks): in c, in
     * removeFrameTask and in onTextureModify.
     */
    private final List<Runnable> frameTasks = new ArrayList<>();
    private final RenderInfo renderInfo = new RenderInfo();
    private final FrameInfo frameInfo = new FrameInfo();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Always replaced as a whole by a(...) and never modified here, so the render thread reads one
     * consistent chain.
     */
    private volatile FrameRenderer[] renderers = new FrameRenderer[0];
    /** flycamera 渲染引擎 */
    private CameraPreviewManager engine;
    private SurfaceTexture surfaceTexture;
    /**
     * Volatile because onPreviewFrame writes these fields while getPreviewSize and FrameInfo.e may
     * read them on other threads.
     */
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile int sensorOrientation;
    /**
     * Only values strictly between 0 and 1 take effect in scale; anything else, including the
     * default -1, leaves bitmaps at full size.
     */
    private float limitSize = -1f;
    private boolean imageReaderEnabled = true;
    private boolean needHumanDetect;
    /**
     * Holds the newest non-null detection result. It is replaced only inside faceDataLock, and the
     * value it replaces is recycled unless a capture still holds it.
     */
    private volatile FaceData lastFaceData;
    /** 等待拍照回调的人脸数据，不随后续帧回收 */
    private FaceData captureFaceData;
    private final Object faceDataLock = new Object();

    private MTCameraPreviewManager(b_2 builder) {
        orientationMode = builder.orientationMode;
        captureCallback = builder.captureCallback;
        statusListener = builder.statusListener;
        maxFaceCount = builder.maxFaceCount;
    }

    /**
     * 渲染引擎，首次使用时创建（录制组件可能先于本组件的 onCreate 取 PreviewView）
     */
    private CameraPreviewManager engine() {
        // All engine callbacks are set right after construction. previewView is created in the
        // same step, so getPreviewView never sees an engine without its view.
        if (engine == null) {
            engine = new CameraPreviewManager(getContext(), true, statusListener);
            engine.setErrorNotifier(statusListener);
            engine.setGLListener(glListener);
            engine.setSurfaceTextureListener(surfaceTextureOutput);
            engine.setFrameDataCallback(frameDataCallback, 0, 0);
            engine.setTextureModifier(textureModifier);
            previewView = new PreviewView(engine);
        }
        return engine;
    }

    // ------------------------------------------------ registration ------------------------------------------------

    public void addListener(OnGLResourceListener listener) {
        // Null and already-registered objects are ignored, so adding the same listener twice still
        // calls it once per event; the other add and register methods follow the same rule.
        if (listener != null && !glResourceListeners.contains(listener)) {
            glResourceListeners.add(listener);
        }
    }

    public void addListener(OnFrameListener listener) {
        if (listener != null && !frameListeners.contains(listener)) {
            frameListeners.add(listener);
        }
    }

    public void addListener(OnCaptureFrameListener listener) {
        if (listener != null && !captureFrameListeners.contains(listener)) {
            captureFrameListeners.add(listener);
        }
    }

    public void register(DetectionProcessor processor) {
        if (processor != null && !detectionProcessors.contains(processor)) {
            detectionProcessors.add(processor);
        }
    }

    public void register(DetectionListener listener) {
        if (listener != null && !detectionListeners.contains(listener)) {
            detectionListeners.add(listener);
        }
    }

    public void addFrameDetector(FrameDetector detector) {
        if (detector != null && !frameDetectors.contains(detector)) {
            frameDetectors.add(detector);
        }
    }

    /**
     * 设置渲染器链，按顺序处理每一帧
     */
    public void a(FrameRenderer... renderers) {
        // Null becomes an empty array so the loop in onTextureModify never meets null; any other
        // array is stored as passed.
        this.renderers = renderers == null ? new FrameRenderer[0] : renderers;
    }

    // ------------------------------------------------ settings ------------------------------------------------

    /** 拍照读回的最长边限制（相对预览尺寸的比例，<=0 不限制） */
    public void b(float limitSize) {
        this.limitSize = limitSize;
    }

    /** 是否使用 ImageReader 读回画面 */
    public void f(boolean enabled) {
        this.imageReaderEnabled = enabled;
    }

    public void setNeedHumanDetect(boolean needHumanDetect) {
        this.needHumanDetect = needHumanDetect;
    }

    public RenderInfo w() {
        return renderInfo;
    }

    // ------------------------------------------------ recording ------------------------------------------------

    /**
     * 录制区域：帧内的归一化矩形
     */
    public static class Region {
        public final RectF rect;

        public Region(RectF rect) {
            this.rect = rect;
        }
    }

    private PreviewView previewView;
    private volatile Region[] recordRegions;
    private volatile FrameRenderer[] recordEffect;

    /**
     * 录制端：引擎的编码输出
     */
    public PreviewView getPreviewView() {
        // Forces creation of the engine so the result is not null even when this runs before
        // onCreate.
        engine();
        return previewView;
    }

    /**
     * 当前预览帧尺寸，尚无帧时为 null
     */
    public MTCamera.ImageSize getPreviewSize() {
        // Each volatile is read once into a local, so the check and the returned size use the same
        // values; before the first frame both are 0 and null is returned.
        int width = frameWidth;
        int height = frameHeight;
        return width > 0 && height > 0 ? new MTCamera.ImageSize(width, height) : null;
    }

    public void setTimeMapper(TimeMapper timeMapper) {
        engine().addFrameListener(timeMapper);
    }

    public void setRegions(Region[] regions) {
        this.recordRegions = regions;
    }

    public void setRecordEffect(FrameRenderer[] recordEffect) {
        this.recordEffect = recordEffect;
    }

    /**
     * 拍照：由引擎读回下一帧
     *
     * @param original 回调原图
     * @param effect   回调效果图
     * @param mirror   前置时是否镜像
     * @param withFace 原图带上人脸数据
     */
    public void a(boolean original, boolean effect, boolean mirror, boolean withFace) {
        // Missing camera info counts as front-facing, so mirroring then depends only on the mirror
        // argument.
        MTCamera.CameraInfo info = getCameraInfo();
        boolean front = info == null || info.getFacing() == MTCamera.Facing.FRONT;
        final FaceData faceData;
        // The face data is pinned in captureFaceData so a frame arriving before the callback
        // cannot recycle it. It is pinned only when the original image, which carries it, is
        // requested.
        synchronized (faceDataLock) {
            faceData = withFace ? lastFaceData : null;
            if (faceData != null && original) {
                captureFaceData = faceData;
            }
        }
        // With an effect image requested, the effect callback closes the capture; otherwise the
        // original callback does. Example: original=true and effect=false give originalLast=true.
        final boolean originalLast = !effect;
        FrameData.CaptureCallback originalCallback = !original ? null : new FrameData.CaptureCallback() {
            @Override
            public void onCaptureCompleted(Bitmap bitmap, Object userData) {
                deliverCapture(scale(bitmap), faceData, true, originalLast);
            }
        };
        FrameData.CaptureCallback effectCallback = !effect ? null : new FrameData.CaptureCallback() {
            @Override
            public void onCaptureCompleted(Bitmap bitmap, Object userData) {
                deliverCapture(scale(bitmap), null, false, true);
            }
        };
        // Begin listeners run on the caller's thread before the engine is asked to capture; the
        // matching end notification comes from deliverCapture.
        for (OnCaptureFrameListener listener : captureFrameListeners) {
            listener.onCaptureFrameBegin();
        }
        CameraPreviewManager engine = engine();
        // 只有前置且要求镜像时才镜像；要效果图时引擎重画这一帧并再走一遍渲染器（第 4 个参数）
        engine.setDisableAutoMirrorWhenCapturing(!(front && mirror));
        engine.capture(originalCallback, effectCallback, 0, effect, false, null);
    }

    /**
     * End listeners run on the thread that delivers the bitmap, before anything is posted.
     * captureCallback is then called on the main thread with orientation 0, where original chooses
     * between a and b.
     */
    private void deliverCapture(final Bitmap bitmap, final FaceData faceData, final boolean original, boolean last) {
        if (last) {
            for (OnCaptureFrameListener listener : captureFrameListeners) {
                listener.onCaptureFrameEnd();
            }
        }
        if (captureCallback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (original) {
                    captureCallback.a(bitmap, 0, faceData);
                } else {
                    captureCallback.b(bitmap, 0);
                }
            }
        });
    }

    /**
     * 按 limitSize 缩小读回的画面
     */
    private Bitmap scale(Bitmap bitmap) {
        // Example: limitSize 0.5 on a 4000x3000 bitmap gives 2000x1500; Math.max keeps each side
        // at least 1 pixel when rounding gives 0.
        if (bitmap == null || !(limitSize > 0 && limitSize < 1)) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * limitSize));
        int height = Math.max(1, Math.round(bitmap.getHeight() * limitSize));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return its input when the size does not change, and that bitmap
        // must stay alive, so only a new bitmap leads to recycling the old one.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    // ------------------------------------------------ render thread ------------------------------------------------

    public void runOnGLThread(Runnable runnable) {
        engine().runOnGlThread(runnable);
    }

    /**
     * 在下一帧渲染前于渲染线程执行
     */
    public void c(Runnable runnable) {
        // A task queued here runs once on the render thread, at the start of the next
        // onTextureModify, in the order it was added.
        synchronized (frameTasks) {
            frameTasks.add(runnable);
        }
    }

    /**
     * 移除尚未执行的排队任务
     */
    public void removeFrameTask(Runnable runnable) {
        // Only removes a task still waiting; a task already copied out by onTextureModify still
        // runs.
        synchronized (frameTasks) {
            frameTasks.remove(runnable);
        }
    }

    public void requestRender() {
        engine().startPreview();
    }

    /**
     * 引擎画完相机纹理后，在渲染线程上执行排队的任务与渲染器链
     */
    private final FrameData.TextureModifier textureModifier = new FrameData.TextureModifier() {
        @Override
        public int onTextureModify(int texture, int width, int height) {
            List<Runnable> tasks;
            // The queue is copied and cleared under the lock and then run outside it. A task that
            // queues another through c() does not block, and the new task waits for the following
            // frame.
            synchronized (frameTasks) {
                tasks = new ArrayList<>(frameTasks);
                frameTasks.clear();
            }
            for (Runnable task : tasks) {
                task.run();
            }
            // The for-each reads the volatile renderers array once, so a chain replaced mid-frame
            // takes effect on the next frame.
            for (FrameRenderer renderer : renderers) {
                if (renderer != null && renderer.isEnabled()) {
                    // Each enabled renderer's output becomes the next one's input, and the last
                    // output is returned to the engine.
                    texture = renderer.render(texture, TEXTURE_2D, width, height, width, height);
                }
            }
            return texture;
        }
    };

    private final FrameData.GLListener glListener = new FrameData.GLListener() {
        @Override
        public void onGLCreated() {
            for (OnGLResourceListener listener : glResourceListeners) {
                listener.onInitGLResource();
            }
        }

        @Override
        public void onGLReleased() {
            for (OnGLResourceListener listener : glResourceListeners) {
                listener.onReleaseGLResource();
            }
        }
    };

    /**
     * 引擎建好的相机纹理交给相机作预览输出
     */
    private final FrameData.FrameOutput surfaceTextureOutput = new FrameData.FrameOutput() {
        @Override
        public void onStart() {
        }

        @Override
        public void setSurfaceTexture(final SurfaceTexture texture) {
            // Posted to the main thread. surfaceTexture is kept so that onDestroy can tell the
            // camera the surface is gone.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    surfaceTexture = texture;
                    if (getCamera() != null) {
                        getCamera().onSurfaceChanged(texture);
                    }
                }
            });
        }
    };

    // ------------------------------------------------ lifecycle ------------------------------------------------

    @Override
    protected void onCreate(@NonNull CameraContext context, @Nullable Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        // Ensures the engine exists before onViewCreated, unless a recorder has already created it
        // through getPreviewView.
        engine();
    }

    @Override
    protected void onViewCreated(@NonNull CameraContext context, @NonNull MTCameraLayout layout, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(context, layout, savedInstanceState);
        // The parent check keeps a repeated call from adding a view that already has a parent,
        // which Android rejects. Index 0 puts the preview behind the layout's other children.
        if (engine().getView().getParent() == null) {
            layout.addView(engine().getView(), 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        // Stored for FrameInfo.e and also handed to the engine as its processing orientation.
        sensorOrientation = info.getOrientation();
        engine().setProcessOrientation(sensorOrientation);
    }

    @Override
    protected void onResume(@NonNull CameraContext context) {
        super.onResume(context);
        engine().onResume();
    }

    @Override
    protected void onPause(@NonNull CameraContext context) {
        super.onPause(context);
        engine().onPause();
    }

    @Override
    protected void onDestroy(@NonNull CameraContext context) {
        super.onDestroy(context);
        engine().onDestroy();
        // Guarded because surfaceTexture is set only once the engine has delivered a texture.
        if (surfaceTexture != null) {
            getCamera().onSurfaceDestroyed(surfaceTexture);
            surfaceTexture = null;
        }
    }

    // ------------------------------------------------ frames ------------------------------------------------

    @Override
    protected void onPreviewFrame(final byte[] data, final int width, final int height) {
        // Frames with a zero or negative size are dropped before they reach the engine.
        if (width <= 0 || height <= 0) {
            return;
        }
        CameraPreviewManager engine = engine();
        // The engine's YUV input is re-initialised only when the size changes, for example from
        // 1280x720 to 1920x1080, not on every frame.
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            engine.initYUV(width, height, ImageFormat.NV21);
        }
        engine.receiveYuv(data);
    }

    /**
     * 引擎交来的每帧相机数据（引擎线程）：先通知帧监听，再做人脸与其他检测
     */
    private final CameraOptions.FrameDataCallback frameDataCallback = new CameraOptions.FrameDataCallback() {
        @Override
        public void onFrameData(CameraOptions.FrameData frame) {
            MTCamera.CameraInfo info = getCameraInfo();
            // With no camera info the frame is treated as front-facing, so it is reported as
            // mirrored.
            MTCamera.Facing facing = info == null ? MTCamera.Facing.FRONT : info.getFacing();
            boolean mirror = facing == MTCamera.Facing.FRONT;
            int orientation = getDeviceOrientation();
            byte[] data = frame.data;
            int width = frame.width;
            int height = frame.height;
            // The device orientation is written into the frame before frame listeners see it.
            frame.orientation = orientation;
            for (OnFrameListener listener : frameListeners) {
                listener.onFrameAvailable(frame);
            }

            FaceData faceData = null;
            // Only the first processor that wants detection runs; later processors are skipped for
            // this frame.
            for (DetectionProcessor processor : detectionProcessors) {
                if (processor.isDetectionRequired()) {
                    faceData = processor.processFrame(0, ByteBuffer.wrap(data), data, width, height, 1f, false);
                    break;
                }
            }
            for (DetectionListener listener : detectionListeners) {
                listener.onFaceDataDetected(faceData, data, width, height, orientation, mirror, facing);
            }
            if (faceData != null) {
                FaceData previous;
                boolean recycle;
                // The swap happens under the lock and the old value is recycled outside it, unless
                // it is the new object itself or is pinned for a capture. Example: results A then
                // B; when B arrives, A is recycled unless a capture took A.
                synchronized (faceDataLock) {
                    previous = lastFaceData;
                    lastFaceData = faceData;
                    recycle = previous != null && previous != faceData && previous != captureFaceData;
                }
                if (recycle) {
                    for (DetectionProcessor processor : detectionProcessors) {
                        processor.recycleFaceData(previous);
                    }
                }
            }

            for (FrameDetector detector : frameDetectors) {
                if (detector.isDetectionRequired()) {
                    // The stride is the frame width and mirror follows the camera facing. A
                    // non-null result is reported and then recycled in the same pass.
                    Object result = detector.detect(ByteBuffer.wrap(data), width, height, width, mirror, orientation);
                    if (result != null) {
                        detector.onDetected(result, orientation, mirror, width, height, new RectF(0, 0, 1, 1));
                        detector.recycle(result);
                    }
                }
            }
        }
    };
}
