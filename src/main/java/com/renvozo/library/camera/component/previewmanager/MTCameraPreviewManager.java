package com.renvozo.library.camera.component.previewmanager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.FlyRenderer;
import com.renvozo.flycamera.engine.callback.StatusListener;
import com.renvozo.flycamera.p;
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
 * 预览管理组件：为相机提供预览纹理，在渲染线程上依次调用渲染器，分发检测数据，并在拍照时读回一帧。
 * 没有 GL 时，渲染线程只运行任务与渲染器回调，读回的画面取自相机的 NV21 预览帧。
 */
public class MTCameraPreviewManager extends CameraComponent {

    private static final int TEXTURE_2D = 0x0DE1;

    public enum OrientationModeEnum {
        ORIENTATION_AUTO, ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE
    }

    /**
     * 渲染器：在渲染线程上处理一帧纹理，返回输出纹理。
     */
    public interface FrameRenderer {
        int render(int texture, int textureTarget, int texWidth, int texHeight, int frameWidth, int frameHeight);

        String getName();

        boolean isEnabled();
    }

    public interface OnGLResourceListener {
        void onInitGLResource();

        void onReleaseGLResource();
    }

    public interface OnFrameListener {
        void onFrameAvailable(FlyRenderer.FrameData frameData);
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

        FaceData processFrame(int textureId, ByteBuffer texData, @NonNull byte[] data, int width, int height,
                              float scale, boolean fromTexture);

        void recycleFaceData(FaceData faceData);

        void onDetectionPaused();

        void onDetectionResumed();
    }

    public interface DetectionListener {
        void onFaceDataDetected(@Nullable FaceData faceData, byte[] data, int width, int height, int orientation,
                                boolean mirror, MTCamera.Facing processedDataFacing);
    }

    /**
     * 其他帧检测器（如人体姿态）
     */
    public interface FrameDetector {
        boolean isDetectionRequired();

        Object detect(ByteBuffer image, int width, int height, int stride, boolean isImageMirrored, int displayOrientation);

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
        public p e() {
            return new p(frameWidth, frameHeight);
        }
    }

    private final OrientationModeEnum orientationMode;
    private final o captureCallback;
    private final StatusListener statusListener;
    private final int maxFaceCount;
    private final List<OnGLResourceListener> glResourceListeners = new CopyOnWriteArrayList<>();
    private final List<OnFrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private final List<OnCaptureFrameListener> captureFrameListeners = new CopyOnWriteArrayList<>();
    private final List<DetectionProcessor> detectionProcessors = new CopyOnWriteArrayList<>();
    private final List<DetectionListener> detectionListeners = new CopyOnWriteArrayList<>();
    private final List<FrameDetector> frameDetectors = new CopyOnWriteArrayList<>();
    private final List<Runnable> frameTasks = new ArrayList<>();
    private final RenderInfo renderInfo = new RenderInfo();
    private final FrameInfo frameInfo = new FrameInfo();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FrameRenderer[] renderers = new FrameRenderer[0];
    private HandlerThread glThread;
    private Handler glHandler;
    private SurfaceTexture surfaceTexture;
    private boolean glReady;
    private volatile boolean busy;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private float limitSize = -1f;
    private boolean imageReaderEnabled = true;
    private boolean needHumanDetect;
    private boolean captureOriginal;
    private boolean captureEffect;
    private boolean captureMirror;
    private boolean captureWithFace;
    private volatile boolean capturePending;
    private volatile FaceData lastFaceData;

    private MTCameraPreviewManager(b_2 builder) {
        orientationMode = builder.orientationMode;
        captureCallback = builder.captureCallback;
        statusListener = builder.statusListener;
        maxFaceCount = builder.maxFaceCount;
    }

    // ------------------------------------------------ registration ------------------------------------------------

    public void addListener(OnGLResourceListener listener) {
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

    private final PreviewView previewView = new PreviewView();
    private volatile TimeMapper recordTimeMapper;
    private volatile Region[] recordRegions;
    private volatile FrameRenderer[] recordEffect;

    public PreviewView getPreviewView() {
        return previewView;
    }

    /**
     * 当前预览帧尺寸，尚无帧时为 null
     */
    public MTCamera.ImageSize getPreviewSize() {
        int width = frameWidth;
        int height = frameHeight;
        return width > 0 && height > 0 ? new MTCamera.ImageSize(width, height) : null;
    }

    public void setTimeMapper(TimeMapper timeMapper) {
        this.recordTimeMapper = timeMapper;
    }

    public void setRegions(Region[] regions) {
        this.recordRegions = regions;
    }

    public void setRecordEffect(FrameRenderer[] recordEffect) {
        this.recordEffect = recordEffect;
    }

    /**
     * 拍照：读回下一帧
     *
     * @param original 回调原图
     * @param effect   回调效果图
     * @param mirror   前置时是否镜像
     * @param withFace 原图带上人脸数据
     */
    public void a(boolean original, boolean effect, boolean mirror, boolean withFace) {
        captureOriginal = original;
        captureEffect = effect;
        captureMirror = mirror;
        captureWithFace = withFace;
        capturePending = true;
    }

    // ------------------------------------------------ render thread ------------------------------------------------

    public void runOnGLThread(Runnable runnable) {
        Handler handler = glHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * 在下一帧渲染前于渲染线程执行
     */
    public void c(Runnable runnable) {
        synchronized (frameTasks) {
            frameTasks.add(runnable);
        }
    }

    public void requestRender() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                renderFrame();
            }
        });
    }

    private void renderFrame() {
        List<Runnable> tasks;
        synchronized (frameTasks) {
            tasks = new ArrayList<>(frameTasks);
            frameTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        int texture = 0;
        for (FrameRenderer renderer : renderers) {
            if (renderer != null && renderer.isEnabled()) {
                texture = renderer.render(texture, TEXTURE_2D, frameWidth, frameHeight, frameWidth, frameHeight);
            }
        }
    }

    private void initGL() {
        if (glThread != null) {
            return;
        }
        glThread = new HandlerThread("MTCameraRenderThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                glReady = true;
                for (OnGLResourceListener listener : glResourceListeners) {
                    listener.onInitGLResource();
                }
            }
        });
    }

    private void releaseGL() {
        final HandlerThread thread = glThread;
        if (thread == null) {
            return;
        }
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                glReady = false;
                for (OnGLResourceListener listener : glResourceListeners) {
                    listener.onReleaseGLResource();
                }
                thread.quit();
            }
        });
        glThread = null;
        glHandler = null;
    }

    // ------------------------------------------------ lifecycle ------------------------------------------------

    @Override
    protected void onViewCreated(@NonNull CameraContext context, @NonNull MTCameraLayout layout, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(context, layout, savedInstanceState);
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        getCamera().onSurfaceChanged(surfaceTexture);
    }

    @Override
    protected void onStart(@NonNull CameraContext context) {
        super.onStart(context);
        initGL();
    }

    @Override
    protected void onStop(@NonNull CameraContext context) {
        super.onStop(context);
        releaseGL();
    }

    @Override
    protected void onDestroy(@NonNull CameraContext context) {
        super.onDestroy(context);
        releaseGL();
        if (surfaceTexture != null) {
            getCamera().onSurfaceDestroyed(surfaceTexture);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    // ------------------------------------------------ frames ------------------------------------------------

    @Override
    protected void onPreviewFrame(final byte[] data, final int width, final int height) {
        Handler handler = glHandler;
        if (handler == null || busy || width <= 0 || height <= 0) {
            return;
        }
        busy = true;
        final byte[] frame = data.clone();
        final MTCamera.CameraInfo info = getCameraInfo();
        final int orientation = getDeviceOrientation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    processFrame(frame, width, height, info, orientation);
                } finally {
                    busy = false;
                }
            }
        });
    }

    private void processFrame(byte[] data, int width, int height, MTCamera.CameraInfo info, int orientation) {
        if (!glReady) {
            return;
        }
        frameWidth = width;
        frameHeight = height;
        MTCamera.Facing facing = info == null ? MTCamera.Facing.FRONT : info.getFacing();
        boolean mirror = facing == MTCamera.Facing.FRONT;

        FlyRenderer.FrameData frameData = new FlyRenderer.FrameData();
        frameData.orientation = orientation;
        for (OnFrameListener listener : frameListeners) {
            listener.onFrameAvailable(frameData);
        }

        FaceData faceData = null;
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
            FaceData previous = lastFaceData;
            lastFaceData = faceData;
            if (previous != null && previous != faceData) {
                for (DetectionProcessor processor : detectionProcessors) {
                    processor.recycleFaceData(previous);
                }
            }
        }

        for (FrameDetector detector : frameDetectors) {
            if (detector.isDetectionRequired()) {
                Object result = detector.detect(ByteBuffer.wrap(data), width, height, width, mirror, orientation);
                if (result != null) {
                    detector.onDetected(result, orientation, mirror, width, height, new RectF(0, 0, 1, 1));
                    detector.recycle(result);
                }
            }
        }

        renderFrame();

        if (capturePending) {
            capturePending = false;
            capture(data, width, height, info, facing);
        }
    }

    private void capture(byte[] data, int width, int height, MTCamera.CameraInfo info, MTCamera.Facing facing) {
        for (OnCaptureFrameListener listener : captureFrameListeners) {
            listener.onCaptureFrameBegin();
        }
        int rotation = info == null ? 0 : info.getOrientation();
        boolean mirror = facing == MTCamera.Facing.FRONT && captureMirror;
        final Bitmap original = toBitmap(data, width, height, rotation, mirror);
        final Bitmap effect = captureEffect && original != null ? original.copy(Bitmap.Config.ARGB_8888, true) : null;
        final FaceData faceData = captureWithFace ? lastFaceData : null;
        final boolean sendOriginal = captureOriginal;
        final boolean sendEffect = captureEffect;
        for (OnCaptureFrameListener listener : captureFrameListeners) {
            listener.onCaptureFrameEnd();
        }
        if (captureCallback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sendOriginal) {
                    captureCallback.a(original, 0, faceData);
                }
                if (sendEffect) {
                    captureCallback.b(effect, 0);
                }
            }
        });
    }

    /**
     * NV21 转 ARGB，转正方向并按需要镜像、缩小
     */
    private Bitmap toBitmap(byte[] nv21, int width, int height, int rotation, boolean mirror) {
        int frameSize = width * height;
        if (nv21.length < frameSize * 3 / 2) {
            if (statusListener != null) {
                statusListener.onStatus(16, "Preview frame too small: " + nv21.length);
            }
            return null;
        }
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (nv21[j * width + i] & 0xff) - 16;
                int uvIndex = uvRow + (i & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                if (y < 0) {
                    y = 0;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        if (limitSize > 0 && limitSize < 1) {
            matrix.postScale(limitSize, limitSize);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
