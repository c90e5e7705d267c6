/*
 * Defines the public camera contract and the builder that assembles it. A host forwards its
 * lifecycle, permission, orientation and surface events to the abstract methods, and queries or
 * drives the device through the camera methods. The nested enums and size classes are the value
 * types passed across that boundary. b_2 gathers options, a ParamsProvider, components and
 * callback objects into one CameraConfig. Its a() then wraps a new StateCamera in an anonymous
 * MTCameraImpl subclass and attaches that same config. The subclass fixes when each lifecycle or
 * camera event is dispatched relative to the base handling, while the callback classes f, g, h, i,
 * j and l are default hooks a host overrides.
 */
package com.renvozo.library.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.camera.basecamera.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机：对外接口，由 {@link b_2} 构建（实现为 MTCameraImpl）。
 */
public abstract class MTCamera {

    // ------------------------------------------------ lifecycle ------------------------------------------------

    public abstract void onCreate(@Nullable Bundle savedInstanceState);

    public abstract void onViewCreated(View view, @Nullable Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroyView();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(@NonNull Bundle outState);

    /**
     * The arrays follow Android's permission result layout, where grantResults[k] is the outcome
     * for permissions[k].
     */
    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    public abstract void onLowMemory();

    public abstract void onAttach();

    public abstract void onDetach();

    public abstract void onActivityOrientationChanged(int rotation);

    public abstract void onSurfaceChanged(SurfaceTexture surfaceTexture);

    public abstract void onSurfaceDestroyed(SurfaceTexture surfaceTexture);

    // ------------------------------------------------ camera ------------------------------------------------

    public abstract Handler getCameraHandler();

    /**
     * Nullable, so callers must handle a null result before reading facing, sizes or zoom.
     */
    @Nullable
    public abstract CameraInfo getCameraInfo();

    public abstract boolean switchCamera();

    public abstract boolean isPreviewing();

    public abstract boolean isFirstFrameAvailable();

    public abstract boolean isFrontCameraOpened();

    public abstract boolean canTakePicture();

    public abstract boolean isOpened();

    public abstract boolean isCameraProcessing();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract PreviewParams getPreviewParams();

    public abstract boolean setPreviewParams(PreviewParams params);

    public abstract boolean setFlashMode(FlashMode flashMode);

    public abstract boolean setFocusMode(FocusMode focusMode);

    public abstract boolean setExposure(int value);

    public abstract boolean setZoom(int zoomLevel);

    public abstract void setSupportedSizes(List<FaceData2> supportedPictureSizes);

    public abstract void setPreviewAndPictureSizes(List<FaceData2> supportedPreviewSizes, List<FaceData2> supportedPictureSizes);

    public abstract void openPreviewFrameCallback();

    /**
     * 对焦/测光到指定区域
     *
     * @param focusArea    对焦区域（相机坐标 -1000~1000），null 表示不对焦
     * @param meteringArea 测光区域（相机坐标 -1000~1000），null 表示不测光
     * @param callback     对焦结果，可为 null
     */
    public abstract boolean autoFocus(@Nullable Rect focusArea, @Nullable Rect meteringArea,
                                      @Nullable StateCamera.AutoFocusCallback callback);

    /**
     * Package-private, so only classes in this package, such as the builder's MTCameraImpl
     * subclass, can implement or call this and ensureFirstFrameAvailable.
     */
    abstract void setFrameCallbackEnabled(boolean callbackEnabled);

    abstract void ensureFirstFrameAvailable();

    // ------------------------------------------------ types ------------------------------------------------

    public enum Facing {
        FRONT, BACK
    }

    /**
     * CameraInfoImpl maps each constant one-to-one to an android.hardware.Camera flash string, and
     * OFF is also its fallback for unknown values.
     */
    public enum FlashMode {
        OFF, AUTO, ON, RED_EYE, TORCH
    }

    /**
     * OFF has no Camera.Parameters constant, so CameraInfoImpl maps it to the literal "off".
     */
    public enum FocusMode {
        AUTO, CONTINUOUS_PICTURE, CONTINUOUS_VIDEO, EDOF, FIXED, INFINITY, MACRO, OFF
    }

    public enum CameraError {
        CAMERA_PERMISSION_DENIED, OPEN_CAMERA_ERROR, FAILED_TO_GET_CAMERA_INFO
    }

    /**
     * 预览比例，value() 为长边比短边（高/宽）；全屏时记录最接近的实际比例。
     */
    public enum AspectRatio {
        /**
         * 0 is not a real ratio: MTCameraLayout treats FULL_SCREEN as "use the whole height"
         * instead of multiplying by it, and the nearest real ratio is kept separately.
         */
        FULL_SCREEN(0f),
        RATIO_18_9(18f / 9f),
        RATIO_16_9(16f / 9f),
        RATIO_4_3(4f / 3f),
        RATIO_1_1(1f),
        /**
         * This is the only value below 1, meaning the area is wider than tall. For a 1080-wide
         * area, MTCameraLayout gives a height of (int)(1080*0.5625+0.5) = 608.
         */
        RATIO_9_16(9f / 16f);

        private final float value;
        /**
         * Not final and not set by the constructor, so it starts null. Because enum constants are
         * singletons, one setFullScreenNearestAspectRatio call is seen by every holder of that
         * constant in the process.
         */
        private AspectRatio fullScreenNearestAspectRatio;

        AspectRatio(float value) {
            this.value = value;
        }

        public float value() {
            return value;
        }

        @Nullable
        public AspectRatio getFullScreenNearestAspectRatio() {
            return fullScreenNearestAspectRatio;
        }

        public void setFullScreenNearestAspectRatio(AspectRatio ratio) {
            this.fullScreenNearestAspectRatio = ratio;
        }
    }

    /**
     * Immutable width/height pair; the subclasses only tag what kind of size it is.
     */
    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Compares exact runtime classes, so PictureSize(1920,1080) does not equal
            // PreviewSize(1920,1080) even though both fields match.
            if (o == null || o.getClass() != getClass()) {
                return false;
            }
            ImageSize size = (ImageSize) o;
            return width == size.width && height == size.height;
        }

        @Override
        public int hashCode() {
            // For example, 1920x1080 gives 1920*31+1080 = 60600. Subclasses with equal fields hash
            // alike, which is allowed because equals is stricter.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            // Prints the size as, for example, "1920x1080".
            return width + "x" + height;
        }
    }

    public static class PictureSize extends ImageSize {
        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    public static class PreviewSize extends ImageSize {
        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * 预设尺寸（宽高），由 setSupportedSizes 传入。
     */
    public static class FaceData2 extends ImageSize {
        public FaceData2(int width, int height) {
            super(width, height);
        }
    }

    /**
     * 预览参数：比例、边距与对齐方式（previewAlign 为 1 时靠上，否则居中）。
     */
    public static class PreviewParams {
        /**
         * Defaults to FULL_SCREEN, and MTCameraLayout also treats a null ratio as full screen.
         */
        public AspectRatio aspectRatio = AspectRatio.FULL_SCREEN;
        public int previewMarginTop;
        public int marginBottom;
        public int marginLeft;
        public int marginRight;
        /**
         * Any value other than 1 centers the preview vertically. MTCameraLayout only applies it
         * for non-full-screen ratios.
         */
        public int previewAlign;

        /**
         * Field-by-field copy. The enum reference is shared, so the fullScreenNearestAspectRatio
         * stored on that constant is shared too. Copying before handing params to MTCameraLayout
         * keeps later edits from reaching it, because the layout keeps the reference it is given.
         */
        public PreviewParams copy() {
            PreviewParams params = new PreviewParams();
            params.aspectRatio = aspectRatio;
            params.previewMarginTop = previewMarginTop;
            params.marginBottom = marginBottom;
            params.marginLeft = marginLeft;
            params.marginRight = marginRight;
            params.previewAlign = previewAlign;
            return params;
        }

        @Override
        public boolean equals(Object o) {
            // Uses instanceof, unlike ImageSize.equals, so a subclass instance can equal a plain
            // PreviewParams; a null argument also fails this test.
            if (!(o instanceof PreviewParams)) {
                return false;
            }
            PreviewParams p = (PreviewParams) o;
            return aspectRatio == p.aspectRatio && previewMarginTop == p.previewMarginTop
                    && marginBottom == p.marginBottom && marginLeft == p.marginLeft
                    && marginRight == p.marginRight && previewAlign == p.previewAlign;
        }

        @Override
        public int hashCode() {
            // Uses only aspectRatio and previewMarginTop, which equals also compares, so equal
            // params still hash alike. For example, a null ratio with top 40 hashes to 40.
            return (aspectRatio == null ? 0 : aspectRatio.hashCode()) * 31 + previewMarginTop;
        }

        @Override
        public String toString() {
            return "PreviewParams{aspectRatio=" + aspectRatio + ", marginTop=" + previewMarginTop
                    + ", marginBottom=" + marginBottom + ", marginLeft=" + marginLeft
                    + ", marginRight=" + marginRight + ", align=" + previewAlign + "}";
        }
    }

    /**
     * Read-only view of an opened camera; CameraInfoImpl is the implementation backed by
     * android.hardware.Camera.
     */
    public interface CameraInfo {
        String getCameraId();

        Facing getFacing();

        int getOrientation();

        int getRotationMode();

        boolean isZoomSupported();

        int getMaxZoom();

        int getZoom();

        PictureSize getCurrentPictureSize();

        PreviewSize getCurrentPreviewSize();

        AspectRatio getCurrentAspectRatio();

        FocusMode getCurrentFocusMode();

        /**
         * 1 = android.hardware.Camera, 2 = camera2.
         */
        int getCameraPlatform();

        List<FlashMode> getSupportedFlashModes();

        List<FocusMode> getSupportedFocusModes();

        List<PreviewSize> getSupportedPreviewSizes();

        List<PictureSize> getSupportedPictureSizes();
    }

    /**
     * Plain data holder with public mutable fields, all null until assigned; toString shows only
     * name and packageName.
     */
    public static class SecurityProgram {
        public String name;
        public String packageName;
        public String type;
        public String value;
        public String brand;
        public String manufacturer;

        @Override
        public String toString() {
            return "SecurityProgram{" + name + ", " + packageName + "}";
        }
    }

    /**
     * 相机参数提供者，各方法在打开相机/切换比例时被询问。
     */
    public static abstract class ParamsProvider {
        /**
         * The defaults are as follows. Facing, picture size, preview size and fps range return
         * null. Focus is continuous-picture, flash is off and zoom is 0. Face detection is off,
         * and preview params pass through unchanged. A subclass overrides only the hooks it cares
         * about.
         */
        @Nullable
        protected Facing configDefaultFacing(boolean hasFrontCamera, boolean hasBackCamera) {
            return null;
        }

        @Nullable
        protected FocusMode configFocusMode(@NonNull CameraInfo info) {
            return FocusMode.CONTINUOUS_PICTURE;
        }

        @Nullable
        protected FlashMode configFlashMode(@NonNull CameraInfo info) {
            return FlashMode.OFF;
        }

        @Nullable
        protected PictureSize configPictureSize(@NonNull CameraInfo info) {
            return null;
        }

        @Nullable
        protected PreviewSize configPreviewSize(@NonNull CameraInfo info, @Nullable PictureSize pictureSize) {
            return null;
        }

        /**
         * Returns the same instance it receives; an override may mutate and return it or return a
         * new object.
         */
        protected PreviewParams configPreviewParams(@NonNull PreviewParams params) {
            return params;
        }

        protected int configZoom() {
            return 0;
        }

        protected boolean configFaceDetection() {
            return false;
        }

        @Nullable
        protected int[] configPreviewFpsRange() {
            return null;
        }
    }

    /**
     * 构建相机所需的配置，由 {@link b_2} 填充。
     */
    public static class CameraConfig {
        CameraContext cameraContext;
        int cameraLayoutId;
        /**
         * An anonymous subclass that overrides nothing, so every hook keeps ParamsProvider's
         * defaults until the builder's a(ParamsProvider) replaces it.
         */
        ParamsProvider paramsProvider = new ParamsProvider() {
        };
        boolean fpsEnabled;
        boolean fpsLogEnabled;
        MTGestureDetector gestureDetector;
        @XmlRes
        int securityProgramXmlRes;
        boolean highlightScreen;
        /**
         * The only flag that starts true; the other booleans start false.
         */
        boolean showCoverOnSwitch = true;
        boolean autoCorrectOrientation;
        /**
         * Final list kept in insertion order. The builder appends to it and keeps duplicates.
         */
        final List<CameraComponent> components = new ArrayList<>();
        f securityCallback;
        g stateCallback;
        h orientationCallback;
        i gestureCallback;
        j readyCallback;
        l sizeCallback;
    }

    /**
     * 相机构建器：组件与回调按加入顺序登记，a() 创建相机。
     */
    public static class b_2 {
        /**
         * One config per builder, and a() passes this same object. Calling a() twice therefore
         * gives two cameras that share one config and one component list.
         */
        private final CameraConfig config = new CameraConfig();

        public b_2(Object context, Class<?> surfaceClass, int cameraLayoutId) {
            config.cameraContext = new CameraContext(context);
            config.cameraLayoutId = cameraLayoutId;
        }

        public b_2 a(CameraComponent component) {
            // Null components are skipped, but the same component added twice is stored twice.
            if (component != null) {
                config.components.add(component);
            }
            return this;
        }

        public b_2 a(ParamsProvider provider) {
            // A null provider keeps the current one, so the config never holds a null provider.
            if (provider != null) {
                config.paramsProvider = provider;
            }
            return this;
        }

        /**
         * Unlike the provider, each callback is stored exactly as given, so passing null clears
         * one set earlier.
         */
        public b_2 a(f callback) {
            config.securityCallback = callback;
            return this;
        }

        public b_2 a(g callback) {
            config.stateCallback = callback;
            return this;
        }

        public b_2 a(h callback) {
            config.orientationCallback = callback;
            return this;
        }

        public b_2 a(i callback) {
            config.gestureCallback = callback;
            return this;
        }

        public b_2 a(j callback) {
            config.readyCallback = callback;
            return this;
        }

        public b_2 a(l callback) {
            config.sizeCallback = callback;
            return this;
        }

        /** 是否高亮屏幕 */
        public b_2 a(boolean highlightScreen) {
            config.highlightScreen = highlightScreen;
            return this;
        }

        /** 切换前后置时是否显示封面 */
        public b_2 b(boolean showCoverOnSwitch) {
            config.showCoverOnSwitch = showCoverOnSwitch;
            return this;
        }

        /** 是否统计帧率 */
        public b_2 c(boolean fpsEnabled) {
            config.fpsEnabled = fpsEnabled;
            return this;
        }

        /** 是否输出帧率日志 */
        public b_2 d(boolean fpsLogEnabled) {
            config.fpsLogEnabled = fpsLogEnabled;
            return this;
        }

        /** 是否自动纠正预览方向 */
        public b_2 e(boolean autoCorrectOrientation) {
            config.autoCorrectOrientation = autoCorrectOrientation;
            return this;
        }

        /**
         * Each call builds a fresh StateCamera from the stored context and a fresh camera around
         * it.
         */
        public MTCamera a() {
            StateCamera stateCamera = new StateCamera(config.cameraContext.getContext());
            MTCameraImpl camera = new MTCameraImpl(stateCamera, config) {
                // dispatch* runs before super for create, start and resume, and after super for
                // every other override here. In those three start-up steps the dispatched handlers
                // act before the base camera; in the rest they see its completed work.
                @Override
                public void onCreate(@Nullable Bundle savedInstanceState) {
                    dispatchCreate(savedInstanceState);
                    super.onCreate(savedInstanceState);
                }

                @Override
                public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
                    // View creation is the exception among start-up steps: the base class handles
                    // the view first, then dispatch follows.
                    super.onViewCreated(view, savedInstanceState);
                    dispatchViewCreated(savedInstanceState);
                }

                @Override
                public void onStart() {
                    dispatchStart();
                    super.onStart();
                }

                @Override
                public void onResume() {
                    dispatchResume();
                    super.onResume();
                }

                @Override
                public void onPause() {
                    // Teardown runs the base class first, then dispatches.
                    super.onPause();
                    dispatchPause();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    dispatchStop();
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    dispatchDestroy();
                }

                @Override
                public void onSaveInstanceState(@NonNull Bundle outState) {
                    super.onSaveInstanceState(outState);
                    dispatchSaveInstanceState(outState);
                }

                @Override
                protected void afterAspectRatioChanged(@NonNull AspectRatio newRatio, int delayTime) {
                    // Only the new ratio is dispatched; delayTime reaches the base class alone.
                    super.afterAspectRatioChanged(newRatio, delayTime);
                    dispatchAspectRatioChanged(newRatio);
                }

                @Override
                protected void onPreviewReady() {
                    super.onPreviewReady();
                    dispatchPreviewReady();
                }

                @Override
                protected void onDisplayRotationChanged(int rotation) {
                    super.onDisplayRotationChanged(rotation);
                    dispatchDisplayRotationChanged(rotation);
                }

                @Override
                protected void onSwitchCameraFinish() {
                    super.onSwitchCameraFinish();
                    dispatchCameraSwitched();
                }

                @Override
                protected void onDoubtfulSecurityPrograms(@NonNull List<SecurityProgram> suspiciousPrograms) {
                    super.onDoubtfulSecurityPrograms(suspiciousPrograms);
                    dispatchSecurityPrograms(suspiciousPrograms);
                }

                @Override
                protected void onSecurityProgramsDenied() {
                    super.onSecurityProgramsDenied();
                    // Denial reuses the program-list dispatch with null in place of a list. The
                    // handler must therefore accept null to tell a denial from a detection.
                    dispatchSecurityPrograms(null);
                }
            };
            // attach runs after construction, with the same config the constructor received.
            camera.attach(config);
            return camera;
        }
    }

    /**
     * 安全软件拦截相机权限的回调。
     */
    public static abstract class f {
        /**
         * Both hooks do nothing by default, so a host overrides only the one it needs.
         */
        protected void a() {
        }

        protected void a(@NonNull List<SecurityProgram> programs) {
        }
    }

    /**
     * 相机状态回调。
     */
    public static abstract class g {
        /** 相机打开 */
        protected void a(@NonNull MTCamera camera, @NonNull CameraInfo info) {
        }

        /** 比例切换完成 */
        protected void b(@NonNull AspectRatio aspectRatio) {
        }

        /** 开始预览前 */
        protected void c(@NonNull MTCamera camera, @NonNull CameraInfo info) {
        }

        /** 开始预览后 */
        protected void d(@NonNull MTCamera camera, @NonNull CameraInfo info) {
        }

        /** 停止预览前 */
        protected void e(@NonNull MTCamera camera, @NonNull CameraInfo info) {
        }

        /** 停止预览后 */
        protected void f(@NonNull MTCamera camera, @NonNull CameraInfo info) {
        }

        /** 切换前后置完成 */
        protected void h(@NonNull MTCamera camera, @NonNull CameraInfo info) {
        }
    }

    /**
     * 设备方向回调。
     */
    public static abstract class h {
        /** 设备方向变为 0/90/180/270 */
        protected void b(int orientation) {
        }
    }

    /**
     * 预览区域手势回调。
     */
    public static abstract class i {
        /** 单击：按下与抬起事件 */
        protected boolean a(MotionEvent down, MotionEvent up) {
            return false;
        }

        /** 是否为单指事件 */
        protected boolean a(MotionEvent event) {
            // True only for a non-null event with exactly one pointer; a two-finger pinch gives
            // false.
            return event != null && event.getPointerCount() == 1;
        }

        /** 向左滑动 */
        protected boolean d(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The swipe hooks return false unless overridden, like the tap hook.
            return false;
        }

        /** 向右滑动 */
        protected boolean e(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    /**
     * 相机就绪回调。
     */
    public static abstract class j {
        /** 首帧可用，相机就绪 */
        protected void b() {
        }
    }

    /**
     * 预览尺寸回调。
     */
    public static abstract class l {
        protected void a(@NonNull PreviewSize previewSize) {
        }
    }
}
