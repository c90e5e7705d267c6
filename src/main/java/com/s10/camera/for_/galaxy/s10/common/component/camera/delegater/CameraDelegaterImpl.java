/*
 * Wraps an MTCamera so a camera screen can drive it through CameraDelegater, and works out where
 * the preview sits for each aspect ratio. Builder.build creates a config for a SurfaceTexture
 * preview and attaches the optional services, listeners and callbacks in a fixed order. It then
 * builds the camera and stores it in a new delegate through setCamera. Some delegate methods
 * return early or return a default when no camera is set, while others call straight through.
 * setAspectRatio uses AspectRatioApplier, which combines getTopMargin and computeBottomOffset to
 * rewrite the camera's preview params and report the space left below the preview.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.delegater;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.ZoomComponent;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.camera.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.ArComponentService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.BeautyController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraComponentService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FaceDetectorHelper;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FocusController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.PreviewController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.ComponentHolder;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.VideoRecordController;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraDelegaterImpl implements CameraDelegater {
    private final static String tag =  "";
    private MTCamera camera;
    
    private CameraDelegaterImpl() {}
    
    /**
     * get preview top margin height
     *
     * @param aspectRatio aspect ratio
     * @return top margin height
     */
    public static int getTopMargin(AspectRatioEnum aspectRatio) {
        // Starts from the selfie_top_height dimension, but every constant reassigns it, so that
        // value survives only in the default branch; a null aspectRatio throws
        // NullPointerException at the switch.
        int topMargin = com.renvozo.library.util.a.ResUtils.getResources().getDimensionPixelSize(R.dimen.selfie_top_height);
        switch (aspectRatio) {
            case FULL_SCREEN:
                topMargin = 0;
                break;
            case RATIO_16_9:
                // On a full-screen device the preview starts below the status bar; on other
                // devices it starts at the top edge.
                if (ScreenUtil.isFullScreenDevice()) {
                    topMargin = ViewUtils.getStatusBarHeight(BaseApplication.a());
                } else {
                    topMargin = 0;
                }
                break;
            case RATIO_4_3:
                if (ScreenUtil.isFullScreenDevice()) {
                    topMargin = ViewUtils.getStatusBarHeight(BaseApplication.a());
                } else {
                    topMargin = 0;
                }
                break;
            case RATIO_1_1:
                // For a square preview, 63 dp is converted to pixels, for example 189 px at a
                // density of 3. A full-screen device instead gets the selfie_top_height dimension
                // plus the status bar height.
                topMargin = com.renvozo.library.util.c.DeviceHelper.dpToPx(63.0F);
                if (ScreenUtil.isFullScreenDevice()) {
                    topMargin = BaseApplication.a().getResources().getDimensionPixelSize(R.dimen.selfie_top_height)
                            + ViewUtils.getStatusBarHeight(BaseApplication.a());
                }
                break;
            default:
                break;
        }
        return topMargin;
    }
    
    
    /**
     * convert FlashMode to MTCamera.FlashMode
     *
     * @param flashMode FlashMode
     * @return MTCamera.FlashMode
     */
    @NonNull
    public static MTCamera.FlashMode toMtFlashMode(CameraDelegater.FlashModeEnum flashMode) {
        // OFF doubles as the fallback when no case matches; each listed constant maps to the
        // MTCamera mode of the same name, and a null argument throws NullPointerException at the
        // switch.
        MTCamera.FlashMode mode = MTCamera.FlashMode.OFF;
        switch (flashMode) {
            case OFF:
                mode = MTCamera.FlashMode.OFF;
                break;
            case AUTO:
                mode = MTCamera.FlashMode.AUTO;
                break;
            case ON:
                mode = MTCamera.FlashMode.ON;
                break;
            case TORCH:
                mode = MTCamera.FlashMode.TORCH;
                break;
            default:
                break;
        }
        return mode;
    }
    
    /**
     * compute bottom offset of preview
     *
     * @param aspectRatio aspect ratio
     * @return bottom offset of preview
     */
    public static int computeBottomOffset(AspectRatioEnum aspectRatio) {
        // The offset is the screen height left after a preview as wide as the screen, minus the
        // top margin, rounded by adding 0.5 before truncating. Example on a 1080 x 2340 screen
        // that is not full-screen, so the margin is 0: 4:3 gives 2340 - 1440 = 900 and 16:9 gives
        // 2340 - 1920 = 420.
        int screenWidth = com.renvozo.library.util.c.DeviceHelper.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();
        int topMargin = getTopMargin(aspectRatio);
        
        float height;
        float ratio;
        switch (aspectRatio) {
            case RATIO_16_9:
                height = ScreenUtil.getScreenHeight();
                ratio = 16.0f / 9.0f;
                break;
            case RATIO_4_3:
                height = screenHeight;
                ratio = 4.0f / 3.0f;
                break;
            case RATIO_1_1:
                // A square preview is screenWidth tall, so with a 189 px margin on 1080 x 2340
                // this gives (int)(2340 - 1080 + 0.5 - 189) = 1071.
                return (int) (screenHeight - screenWidth + 0.5f - topMargin);
            default:
                // FULL_SCREEN lands here and leaves no space below the preview.
                return 0;
        }
        // Example for 4:3 on a full-screen 1080 x 2340 device with a 72 px status bar: (int)(2340
        // - 1440 + 0.5) - 72 = 828. The result goes negative whenever the margin exceeds the
        // height that is left.
        return (int) (height - screenWidth * ratio + 0.5f) - topMargin;
    }
    
    @Override
    public int setAspectRatio(AspectRatioEnum aspectRatio) {
        if (camera == null) {
            return 0;
        }
        // applyTo must run before getBottomOffset, because the applier computes the offset only
        // inside applyTo; reading the offset first would give 0.
        AspectRatioApplier applier = new AspectRatioApplier(aspectRatio);
        // applyTo sets alignment, top margin and ratio on the params object it receives, then
        // returns that same object to be written back.
        MTCamera.PreviewParams params = applier.applyTo(camera.getPreviewParams());
        int bottomOffset = applier.getBottomOffset();
        camera.setPreviewParams(params);
        return bottomOffset;
    }
    
    @Override
    public void reopen() {
        if (camera == null) {
            return;
        }
        // Restarts in two steps, camera start before preview, behind the same null guard as the
        // other methods, so a delegate without a camera ignores the call.
        camera.onStart();
        camera.startPreview();
    }
    
    @Override
    public void setDisplayRotation(int displayRotation) {
        if (camera == null) {
            return;
        }
        camera.onActivityOrientationChanged(displayRotation);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Unlike the guarded methods, this dereferences camera directly, so it needs a camera
        // already set by build; otherwise it throws NullPointerException.
        camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (camera == null) {
            return;
        }
        camera.onCreate(savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        camera.onViewCreated(view, savedInstanceState);
    }
    
    @NonNull
    public void setCamera(MTCamera camera) {
        // The constructor is private, so build is the only place here that creates a delegate, and
        // it calls this right after building the camera.
        this.camera = camera;
    }
    
    @Override
    public boolean setFlashMode(FlashModeEnum flashModeType) {
        if (camera == null) {
            return false;
        }
        // The swap below happens only when the front camera is open, the torch fallback is not
        // disabled and ON was requested; every other request passes straight to conversion.
        if (camera.isFrontCameraOpened() && !ScreenUtil.isTorchFallbackDisabled() && flashModeType == FlashModeEnum.ON) {
            List<MTCamera.FlashMode> modes = camera.getCameraInfo().getSupportedFlashModes();
            // When the camera reports no flash modes, the request is refused and nothing is sent
            // to the camera.
            if (modes == null || modes.size() == 0) {
                return false;
            }
            // If TORCH is among the supported modes, ON is replaced by TORCH. For example,
            // supported [OFF, TORCH] turns ON into TORCH, while [OFF, ON] keeps ON.
            for (MTCamera.FlashMode flashMode : modes) {
                if (flashMode == MTCamera.FlashMode.TORCH) {
                    flashModeType = FlashModeEnum.TORCH;
                }
            }
        }
        // Returns whatever the camera reports for the converted mode.
        return camera.setFlashMode(toMtFlashMode(flashModeType));
    }
    
    @Override
    public void onResume() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        camera.onSaveInstanceState(outState);
    }
    
    @Override
    public void startPreview() {
        if (camera == null) {
            return;
        }
        camera.startPreview();
    }
    
    @Override
    public boolean isPreviewing() {
        if (camera == null) {
            return false;
        }
        return camera.isPreviewing();
    }
    
    @Override
    public boolean isFlashSupported() {
        if (camera == null) {
            return false;
        }
        return camera.isFrontCameraOpened();
    }
    
    @Override
    public boolean isActive() {
        // A missing camera counts as false instead of throwing.
        return camera != null && camera.isFrontCameraOpened();
    }

    @Override
    public void onStart() {
        // Like the other calls from here to getCamera, there is no null guard, so the camera must
        // have been set by build.
        camera.onStart();
    }
    
    @Override
    public void onPause() {
        camera.onResume();
    }
    
    @Override
    public void onStop() {
        camera.onPause();
    }
    
    @Override
    public void onPreviewDestroy() {
        camera.onStop();
    }
    
    @Override
    public void onDestroy() {
        camera.onDestroy();
    }
    
    @Override
    public void release() {
        camera.switchCamera();
    }
    
    @Override
    public MTCamera getCamera() {
        return camera;
    }
    
    //--------------------------------------------内部定义--------------------------------------------//
    
    /**
     * Receives the camera lifecycle events forwarded by the builder's camera callback.
     */
    public interface CameraEventListener {
        
        void onAspectRatioChanged(MTCamera.AspectRatio aspectRatio);
        
        void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info);
        
        void onBeforeStartPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo
                info);
        
        void onAfterStartPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info);
        
        void onAfterSwitchCamera(MTCamera camera, MTCamera.CameraInfo info);
        
        void onBeforeStopPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info);
        
        void onAfterStopPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info);
        
    }
    
    /**
     * Notified when camera permission is denied by a security program.
     */
    public interface SecurityProgramListener {
        
        void onPermissionDeniedByUnknownPrograms();
        
        void onPermissionDeniedBySecurityPrograms(@NonNull List<MTCamera.SecurityProgram> programs);
        
    }
    
    /**
     * Collects optional services and listeners; each setter returns the builder for chaining.
     * Services left null are skipped by their attach steps, while the plain listeners and config
     * are passed on as they are, null or not.
     */
    public static class Builder {
        
        private MTCamera.ParamsProvider config;
        private MTCamera.h deviceListener;
        private MTCamera.i previewListener;
        private MTCamera.j focusCallback;
        private MTCamera.l sizeListener;
        /**
         * Wrapped in a new ZoomComponent during build, even when it was never set.
         */
        private ZoomComponent.ZoomListener previewComponent;
        private CameraEventListener cameraEventListener;
        private SecurityProgramListener securityListener;
        
        private CameraComponentService renderService;
        /**
         * Holds an ArComponentService: attachZoomService attaches its AR component, and
         * attachServices adds its renderer to the list.
         */
        private ArComponentService zoomService;
        private FaceDetectorHelper metadataService;
        private FocusController exposureService;
        /**
         * Supplies its preview manager in attachPreviewRects and receives the collected renderers
         * at the end of attachServices.
         */
        private PreviewController previewRectService;
        /**
         * Holds a BeautyController whose beauty manager is both attached to the config and used as
         * the first renderer.
         */
        private BeautyController previewSizeService;
        private CameraStateController pictureSizeService;
        private VideoRecordController focusService;
        private ComponentHolder previewDataService;
        
        /**
         * Stored untyped and passed, with cameraId and SurfaceTexture.class, to the config
         * constructor in build.
         */
        private Object context;
        private int cameraId;
        
        public Builder(Object context, int cameraId) {
            this.context = context;
            this.cameraId = cameraId;
        }
        
        /**
         * Adds the renderer-providing components and hands their renderers to the preview controller.
         *
         * @param cameraConfig camera config being built
         */
        private void attachServices(MTCamera.b_2 cameraConfig) {
            // Renderer order follows the checks below: beauty, AR, camera component, then
            // preview-data component. For example, with only the render and zoom services set, the
            // array is [AR renderer, camera component render callback].
            List<MTCameraPreviewManager.FrameRenderer> renderers = new ArrayList<>();
            if (previewSizeService != null) {
                
                cameraConfig.a(previewSizeService.getBeautyManager());
                renderers.add(previewSizeService.getBeautyManager().getRenderCallback());
            }
            if (zoomService != null) {
                // Only the renderer is taken here; attachZoomService attaches the AR component
                // itself separately.
                renderers.add(this.zoomService.getArComponent().getArRenderer());
            }
            
            if (renderService != null) {
                cameraConfig.a(renderService.getCameraComponent());
                renderers.add(renderService.getCameraComponent().getRenderCallback());
            }
            
            if (previewDataService != null) {
                cameraConfig.a(previewDataService.getCameraComponent());
                renderers.add(previewDataService.getCameraComponent().getRenderCallback());
            }
            
            // An empty list leaves the preview controller's renderers untouched, as does a missing
            // controller.
            if (previewRectService != null && !renderers.isEmpty()) {
                previewRectService.setRenderers(renderers.toArray(new
                        MTCameraPreviewManager.FrameRenderer[renderers.size()]));
            }
            
        }
        
        private void attachZoomService(MTCamera.b_2 cameraConfig) {
            if (zoomService != null) {
                cameraConfig.a(this.zoomService.getArComponent());
            }
        }
        
        private void attachPictureSizeService(MTCamera.b_2 cameraConfig) {
            if (pictureSizeService != null) {
                cameraConfig.a(pictureSizeService.getPreviewCallbacks());
            }
        }
        
        private void attachExposureService(MTCamera.b_2 cameraConfig) {
            if (exposureService != null) {
                cameraConfig.a(exposureService.getFocusManager());
            }
        }
        
        private void attachFocusService(MTCamera.b_2 cameraConfig) {
            if (focusService == null) {
                return;
            }
            // Attaches both the audio processor and the recorder of the VideoRecordController,
            // audio first.
            cameraConfig.a(focusService.getAudioProcessor());
            cameraConfig.a(focusService.getRecorder());
        }
        
        private void attachMetadataService(MTCamera.b_2 cameraConfig) {
            if (metadataService == null) {
                return;
            }
            cameraConfig.a(metadataService.getDetector());
        }
        
        private void attachCameraEventCallbacks(MTCamera.b_2 cameraConfig) {
            // The anonymous callback reads cameraEventListener when an event fires, not when it is
            // attached. Every override therefore checks it for null, and a listener set on this
            // builder later is still reached.
            cameraConfig.a(new MTCamera.g() {
                @Override
                protected void a(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
                    Debug.c(tag, "onCameraOpenSuccess");
                    if (cameraEventListener == null) {
                        return;
                    }
                    cameraEventListener.onCameraOpened(camera, info);
                }
                
                @Override
                protected void b(@NonNull MTCamera.AspectRatio aspectRatio) {
                    Debug.c(tag, "afterAspectRatioChanged");
                    if (cameraEventListener == null) {
                        return;
                    }
                    cameraEventListener.onAspectRatioChanged(aspectRatio);
                }
                
                @Override
                protected void c(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
                    Debug.c(tag, "beforeCameraStartPreview");
                    if (cameraEventListener == null) {
                        return;
                    }
                    cameraEventListener.onBeforeStartPreview(camera, info);
                }
                
                @Override
                protected void d(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
                    Debug.c(tag, "afterCameraStartPreview");
                    if (cameraEventListener == null) {
                        return;
                    }
                    cameraEventListener.onAfterStartPreview(camera, info);
                }
                
                @Override
                protected void e(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
                    Debug.c(tag, "beforeCameraStopPreview");
                    if (cameraEventListener == null) {
                        return;
                    }
                    cameraEventListener.onBeforeStopPreview(camera, info);
                }
                
                @Override
                protected void f(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
                    Debug.c(tag, "afterCameraStopPreview");
                    if (cameraEventListener == null) {
                        return;
                    }
                    cameraEventListener.onAfterStopPreview(camera, info);
                }
                
                @Override
                protected void h(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
                    Debug.c(tag, "afterSwitchCamera");
                    if (cameraEventListener == null) {
                        return;
                    }
                    cameraEventListener.onAfterSwitchCamera(camera, info);
                }
            });
        }
        
        private void attachSecurityCallbacks(MTCamera.b_2 cameraConfig) {
            // Same pattern as the event callbacks: both overloads log, then forward only if
            // securityListener is set when the call arrives.
            cameraConfig.a(new MTCamera.f() {
                
                @Override
                protected void a() {
                    Debug.b(tag, "onCameraPermissionDeniedByUnknownSecurityPrograms");
                    if (securityListener == null) {
                        return;
                    }
                    securityListener.onPermissionDeniedByUnknownPrograms();
                }
                
                @Override
                protected void a(@NonNull List<MTCamera.SecurityProgram> programs) {
                    Debug.b(tag, "onCameraPermissionDeniedBySecurityPrograms");
                    if (securityListener == null) {
                        return;
                    }
                    securityListener.onPermissionDeniedBySecurityPrograms(programs);
                }
            });
        }
        
        public CameraDelegaterImpl.Builder setConfig(MTCamera.ParamsProvider config) {
            this.config = config;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setDeviceListener(MTCamera.h listener) {
            this.deviceListener = listener;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setPreviewListener(MTCamera.i listener) {
            this.previewListener = listener;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setFocusCallback(MTCamera.j callback) {
            this.focusCallback = callback;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setSizeListener(MTCamera.l listener) {
            this.sizeListener = listener;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setPreviewComponent(ZoomComponent.ZoomListener listener) {
            this.previewComponent = listener;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setCameraEventListener(CameraEventListener listener) {
            this.cameraEventListener = listener;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setSecurityListener(SecurityProgramListener listener) {
            this.securityListener = listener;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setRenderService(CameraComponentService renderService) {
            this.renderService = renderService;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setZoomService(ArComponentService shapeService) {
            this.zoomService = shapeService;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setMetadataService(FaceDetectorHelper metadataService) {
            this.metadataService = metadataService;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setExposureService(FocusController exposureService) {
            this.exposureService = exposureService;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setPreviewRectService(PreviewController
                                                                         previewRectService) {
            this.previewRectService = previewRectService;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setPreviewSizeService(BeautyController
                                                                         previewSizeService) {
            this.previewSizeService = previewSizeService;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setPictureSizeService(CameraStateController
                                                                         pictureSizeService) {
            this.pictureSizeService = pictureSizeService;
            return this;
        }
        
        public CameraDelegaterImpl.Builder setFocusService(VideoRecordController focusService) {
            this.focusService = focusService;
            return this;
        }
        
        public CameraDelegaterImpl build() {
            
            MTCamera.b_2 cameraConfig = new MTCamera.b_2(context, SurfaceTexture
                    .class, cameraId);
            // Each build makes a new config, camera and delegate from the builder's current
            // fields. Callbacks are attached first, then services in this fixed order, with
            // attachServices last so the collected renderers go to the preview controller.
            attachSecurityCallbacks(cameraConfig);
            attachCameraEventCallbacks(cameraConfig);
            attachMetadataService(cameraConfig);
            attachPreviewRects(cameraConfig);
            attachFocusService(cameraConfig);
            attachExposureService(cameraConfig);
            attachZoomService(cameraConfig);
            attachPictureSizeService(cameraConfig);
            attachServices(cameraConfig);
            cameraConfig.a(false);
            // Unlike the services, these listeners and the config are passed without a null check.
            cameraConfig.a(focusCallback);
            cameraConfig.a(previewListener);
            cameraConfig.a(sizeListener);
            // A new ZoomComponent is made on every build, wrapping previewComponent whether or not
            // it was set.
            cameraConfig.a(new ZoomComponent(previewComponent));
            cameraConfig.a(deviceListener);
            cameraConfig.a(config);
            cameraConfig.e(AppConfig.isDebug());
            cameraConfig.c(AppConfig.isDebug());
            cameraConfig.d(AppConfig.isDebug());
            cameraConfig.b(false);
            
            // The camera built from the finished config goes into a fresh delegate, so separate
            // builds never share a camera.
            MTCamera camera = cameraConfig.a();
            CameraDelegaterImpl delegater = new CameraDelegaterImpl();
            delegater.setCamera(camera);
            return delegater;
        }
        
        public void attachPreviewRects(MTCamera.b_2 cameraConfig) {
            // Attaches the preview manager only when a PreviewController is set.
            if (previewRectService != null) {
                cameraConfig.a(previewRectService.getPreviewManager());
            }
        }
        
    }
    
    /**
     * Holds one aspect ratio and keeps the bottom offset from its most recent applyTo; a new
     * applier reports 0 until applyTo runs.
     */
    public static class AspectRatioApplier {
        
        private int bottomOffset;
        private AspectRatioEnum aspectRatio;
        
        public AspectRatioApplier(AspectRatioEnum aspectRatio) {
            this.aspectRatio = aspectRatio;
        }
        
        public int getBottomOffset() {
            return bottomOffset;
        }
        
        public MTCamera.PreviewParams applyTo(MTCamera.PreviewParams params) {
            // Both values come from the static helpers, so this applier and direct callers of
            // those helpers agree on the layout for a given ratio.
            int topMargin = CameraDelegaterImpl.getTopMargin(aspectRatio);
            bottomOffset = CameraDelegaterImpl.computeBottomOffset(aspectRatio);
            params.previewAlign = 1;
            params.previewMarginTop = topMargin;
            params.aspectRatio = aspectRatio.getAspectRatio();
            return params;
        }
        
    }
    
}
