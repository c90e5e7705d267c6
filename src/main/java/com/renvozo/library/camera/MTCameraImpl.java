/*
 * Drives a camera screen's lifecycle on top of a state-tracking camera controller. Activity or
 * fragment callbacks open the camera once permission is granted, onCameraOpenSuccess applies
 * sizes, flash, focus, fps, face detection and zoom taken from the params provider, and
 * onCameraPrepared or onResume start preview. Atomic flags record in-flight work such as a
 * front/back switch, an aspect-ratio switch, a parameter change and the first frame, and
 * isCameraProcessing combines them so switchCamera, setPreviewParams and canTakePicture refuse
 * while any is set. Both a camera switch and a size-changing ratio switch go through stopPreview,
 * whose afterCameraStopPreview callback either closes the camera so onCameraClosed can open the
 * target id, or reapplies sizes and restarts preview. A main-looper handler runs posted layout
 * steps and a delayed check after the first preview.
 */
package com.renvozo.library.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.camera.MTCamera.AspectRatio;
import com.renvozo.library.camera.MTCamera.CameraError;
import com.renvozo.library.camera.MTCamera.CameraInfo;
import com.renvozo.library.camera.MTCamera.Facing;
import com.renvozo.library.camera.MTCamera.FlashMode;
import com.renvozo.library.camera.MTCamera.FocusMode;
import com.renvozo.library.camera.MTCamera.ImageSize;
import com.renvozo.library.camera.MTCamera.PictureSize;
import com.renvozo.library.camera.MTCamera.PreviewParams;
import com.renvozo.library.camera.MTCamera.PreviewSize;
import com.renvozo.library.camera.basecamera.CameraController;
import com.renvozo.library.camera.basecamera.CameraController.CameraSettings;
import com.renvozo.library.camera.basecamera.CameraInfoImpl;
import com.renvozo.library.camera.basecamera.StateCamera;
import com.renvozo.library.camera.security.SecurityProgramLoader;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.CameraPreferences;
import com.renvozo.library.camera.util.CameraUtils;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机业务逻辑实现
 *
 */
class MTCameraImpl extends CameraImplBase {

    private static final String TAG = "MTCameraImpl";

    /**
     * 当前相机
     */
    private StateCamera cameraState;
    /**
     * 相机上下文
     */
    private CameraContext cameraContext;
    /**
     * 当前打开的相机信息
     */
    private CameraInfoImpl cameraInfo;
    /**
     * 设备方向变化监听器
     */
    private OrientationListener orientationListener;
    /**
     * 相机事件主线程 Handler
     */
    private CameraHandler handler;
    /**
     * 相机是否已经打开
     */
    private boolean cameraOpened;
    /**
     * 相机参数提供者
     */
    private MTCamera.ParamsProvider paramsProvider;
    /**
     * 需要切换到的相机ID
     */
    private String switchTargetCameraId;
    /**
     * 相机刚打开，尚未完成首次预览
     */
    private boolean firstOpen;
    /**
     * 预览参数
     */
    private MTCamera.PreviewParams previewParams = new MTCamera.PreviewParams();

    /**
     * 安全软件配置文件资源ID
     */
    @XmlRes
    private int securityProgramXmlRes;

    /**
     * Lazily filled by getSecurityPrograms from XML; loading only happens while the list is empty,
     * so a parse that yields nothing is retried on the next call.
     */
    private List<MTCamera.SecurityProgram> securityPrograms = new ArrayList<>();

    /**
     * Together with fpsLogEnabled, handed to the layout in setupLayout.
     */
    private boolean fpsEnabled;
    private boolean fpsLogEnabled;
    /**
     * Read only in onCreate to decide whether to raise window brightness.
     */
    private boolean highlightScreen;
    /**
     * Passed to the layout in bindCameraLayout.
     */
    private boolean autoCorrectOrientation = false;
    /**
     * Installed on the layout as an extra detector in setupLayout.
     */
    private MTGestureDetector gestureDetector;

    /**
     * Preference order used when the requested focus mode is null or unsupported; the first entry
     * the current camera supports wins, in both getSupportedFocusMode and setFocusMode.
     */
    private static final FocusMode[] FALLBACK_FOCUS_MODES = {
            FocusMode.CONTINUOUS_PICTURE,
            FocusMode.AUTO,
            FocusMode.FIXED};

    /**
     * Static, so it is shared by every instance; the constructor fills it only while it is empty,
     * which keeps later instances from adding duplicates. It is the candidate list for the nearest
     * full-screen ratio.
     */
    private static List<MTCamera.AspectRatio> aspectRatios = new ArrayList<>();

    // 是否已经收到预览回调
    private final AtomicBoolean frameReceived = new AtomicBoolean(false);
    // 是否请求打开相机
    private final AtomicBoolean cameraOpenRequested = new AtomicBoolean(false);
    // 是否正在切换前后置
    private final AtomicBoolean onSwitchCameraStart = new AtomicBoolean(false);
    // 预览宽高比切换中
    private final AtomicBoolean aspectRatioSwitching = new AtomicBoolean(false);

    // 预览参数设置中
    private final AtomicBoolean isCameraOpened = new AtomicBoolean(false);
    // 等待首帧回调
    private final AtomicBoolean firstFrameCallbackPending = new AtomicBoolean(true);
    // 相机帧可用启用
    private final AtomicBoolean frameCallbackEnabled = new AtomicBoolean(true);
    // 预览帧可用（预览后的第一个回调）
    private final AtomicBoolean firstFrameAvailable = new AtomicBoolean(false);
    // 等待应用新的预览尺寸
    private final AtomicBoolean onFirstFrameAvailable = new AtomicBoolean(false);
    // 允许展示封面
    private final AtomicBoolean previewCoverAllowed = new AtomicBoolean(true);

    // 切换前后置时是否展示封面
    private boolean showCoverOnSwitch = true;

    // 进界面第一次打开相机中
    private boolean cameraStarting = false;

    // 相机显示区域
    private Rect displayRect = new Rect();

    /**
     * Set only by bindCameraLayout with a non-null view; camera callbacks can arrive before
     * binding, which is why most uses check for null.
     */
    private MTCameraLayout cameraLayout;

    /**
     * When both a holder and a texture are present, bindSurface uses the holder.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Set by onSurfaceChanged and onSurfaceDestroyed, then bound or unbound through the state
     * camera.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * View id looked up in onCreate for activity contexts, otherwise in onViewCreated.
     */
    private int cameraLayoutId;

    /**
     * Applied in afterCameraStopPreview only when onFirstFrameAvailable is set and this is
     * non-null, after which preview restarts.
     */
    private MTCamera.PreviewSize pendingPreviewSize;



    /**
     * Copies configuration only; the orientation listener is created here but only enabled in
     * onResume, and the handler is bound to the main looper.
     */
    public MTCameraImpl(StateCamera state, MTCamera.CameraConfig config) {
        super(state);
        cameraContext = config.cameraContext;
        cameraState = state;
        cameraLayoutId = config.cameraLayoutId;
        paramsProvider = config.paramsProvider;
        orientationListener = new OrientationListener(cameraContext.getContext());
        handler = new CameraHandler(this);

        fpsEnabled = config.fpsEnabled;
        fpsLogEnabled = config.fpsLogEnabled;
        gestureDetector = config.gestureDetector;
        securityProgramXmlRes = config.securityProgramXmlRes;
        highlightScreen = config.highlightScreen;
        showCoverOnSwitch = config.showCoverOnSwitch;
        autoCorrectOrientation = config.autoCorrectOrientation;

        // Five candidates in the order 18:9, 16:9, 4:3, 1:1, 9:16; that order decides ties in
        // afterAspectRatioChanged.
        if (aspectRatios.isEmpty()) {
            aspectRatios.add(MTCamera.AspectRatio.RATIO_18_9);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_16_9);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_4_3);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_1_1);
            aspectRatios.add(MTCamera.AspectRatio.RATIO_9_16);
        }
    }

    /**
     * 设备方向变化监听器
     */
    private class OrientationListener extends OrientationEventListener {
        /**
         * Starts at 0 and holds the last snapped rotation, not raw degrees.
         */
        private int currentOrientation;   //  当前的实体方向

        public OrientationListener(Context context) {
            super(context);
        }

        /**
         * Snaps raw degrees to 0, 90, 180 or 270 using bands separated by small gaps; a reading
         * inside a gap (41–49, 131–139, 221–229, 311–319) returns currentRotation, so wobble near
         * a boundary does not flip rotation. Example: with current 0, a reading of 45 stays 0 and
         * a reading of 50 becomes 90.
         */
        private int mapToRotation(int orientation, int currentRotation) {
            int result;

            // The 0 band wraps around, so 0–40 and 320–359 both map to 0.
            if ((orientation >= 0 && orientation <= 40) || orientation < 360 && orientation >= 320) {
                result = 0;
            } else if (orientation >= 50 && orientation <= 130) {
                result = 90;
            } else if (orientation >= 140 && orientation <= 220) {
                result = 180;
            } else if (orientation >= 230 && orientation <= 310) {
                result = 270;
            } else {
                result = currentRotation;
            }

            return result;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat; returning early keeps the
            // last rotation.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            int newRotation = mapToRotation(orientation, currentOrientation);
            // onDisplayRotationChanged fires only when the snapped value changes, while
            // onOrientationDegreesChanged receives every raw reading.
            if (currentOrientation != newRotation) {
                currentOrientation = newRotation;
                onDisplayRotationChanged(newRotation);
            }
            onOrientationDegreesChanged(orientation);
        }
    }

    /**
     * 更新相机角度
     */
    private void updateCameraRotation() {
        // Needs both an activity and opened camera info; the degrees come from CameraUtils and are
        // pushed to the state camera. Called from onCameraOpenSuccess.
        Activity activity = cameraContext.getActivity();
        CameraInfoImpl info = cameraInfo;
        if (activity != null && info != null) {
            int degrees = CameraUtils.getRotationDegrees(info);
            cameraState.setRotation(degrees);
        }
    }

    /**
     * 更新相机方向
     */
    private void updateOrientation() {
        // Copies the activity's configuration orientation into both the camera info and the layout
        // so they agree; does nothing if any of activity, configuration, info or layout is
        // missing.
        Activity activity = cameraContext.getActivity();
        if (activity == null) {
            return;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        CameraInfoImpl info = cameraInfo;
        MTCameraLayout layout = cameraLayout;
        if (configuration == null || info == null || layout == null) {
            return;
        }
        info.setActivityOrientation(configuration.orientation);
        layout.setActivityOrientation(configuration.orientation);
    }

    /**
     * These provider getters supply zoom, face detection and fps range once per open in
     * onCameraOpenSuccess.
     */
    private int getDefaultZoomLevel() {
        return paramsProvider.configZoom();
    }

    private boolean isDefaultFeatureEnabled() {
        return paramsProvider.configFaceDetection();
    }

    private int[] getPreviewFpsRange() {
        return paramsProvider.configPreviewFpsRange();
    }

    private void initPreviewParams() {
        // Only after open; the provider gets a copy so it cannot alter the current params before
        // applyPreviewParams compares old and new.
        if (isOpened()) {
            PreviewParams params = paramsProvider.configPreviewParams(previewParams.copy());
            CameraLog.d(TAG, "Initialize preview params: " + params);
            applyPreviewParams(params);
        }
    }

    private boolean updateDisplayRect() {
        // Pushes the current params into the layout; the boolean result acts as a dirty flag
        // deciding whether applyDisplayRect is needed, and is false without a layout.
        CameraLog.d(TAG, "Update display rect: " + previewParams);
        if (cameraLayout != null) {
            cameraLayout.setPreviewParams(previewParams);
            return cameraLayout.updateDisplayRect();
        }
        return false;
    }

    private void updateSurfaceRect() {
        if (cameraLayout != null) {
            CameraLog.d(TAG, "Update surface rect.");
            // Reads cameraInfo without a null check, so this relies on the camera having been
            // opened when a layout is bound.
            cameraLayout.setPreviewSize(cameraInfo.getCurrentPreviewSize());
            cameraLayout.updateSurfaceRect();
        }
    }

    private boolean isPictureSizeChanged() {
        // A null picture size from the provider counts as unchanged.
        assert cameraInfo != null : "Camera info must not be null on config picture size.";
        PictureSize newPictureSize = paramsProvider.configPictureSize(cameraInfo);
        return newPictureSize != null && !newPictureSize.equals(cameraInfo.getCurrentPictureSize());
    }

    private boolean isPreviewSizeChanged() {
        assert cameraInfo != null : "Camera info must not be null on config preview size.";
        // The preview size is asked for the provider's raw picture size; a null answer falls back
        // to 640x480 before comparing. Example: current preview 1280x720 and provider returns null
        // gives 640x480, which differs, so true.
        PictureSize newPictureSize = paramsProvider.configPictureSize(cameraInfo);
        PreviewSize newPreviewSize = paramsProvider.configPreviewSize(cameraInfo, newPictureSize);
        if (newPreviewSize == null) {
            newPreviewSize = new PreviewSize(640, 480);
        }
        if (!newPreviewSize.equals(cameraInfo.getCurrentPreviewSize())) {
            CameraLog.d(TAG, "Preview size changed from " + cameraInfo.getCurrentPreviewSize() + " to " + newPreviewSize);
            return true;
        }
        return false;
    }

    @Nullable
    private PictureSize getChangedPictureSize() {
        // Returns null both when the provider has no opinion and when the size equals the current
        // one; callers pass the result straight into the camera settings.
        PictureSize newPictureSize = paramsProvider.configPictureSize(cameraInfo);
        if (newPictureSize != null && !newPictureSize.equals(cameraInfo.getCurrentPictureSize())) {
            return newPictureSize;
        }
        return null;
    }

    @Nullable
    private PreviewSize getPreviewSizeFor(PictureSize newPictureSize) {
        // The argument may be null (from getChangedPictureSize) and goes to the provider as is;
        // the same 640x480 fallback applies, and null is returned when the result matches the
        // current preview size.
        PreviewSize newPreviewSize = paramsProvider.configPreviewSize(cameraInfo, newPictureSize);
        if (newPreviewSize == null) {
            newPreviewSize = new PreviewSize(640, 480);
        }
        if (!newPreviewSize.equals(cameraInfo.getCurrentPreviewSize())) {
            return newPreviewSize;
        }
        return null;
    }

    @Nullable
    private FlashMode getSupportedFlashMode() {
        // Null when the provider's mode is not in the supported list, including when no camera
        // info exists yet.
        FlashMode mode = paramsProvider.configFlashMode(cameraInfo);
        if (isFlashModeSupported(mode)) {
            return mode;
        }
        return null;
    }

    @Nullable
    private FocusMode getSupportedFocusMode() {
        CameraInfoImpl info = cameraInfo;
        // The provider's choice is used if supported; otherwise the first supported fallback, or
        // null when none qualifies.
        FocusMode mode = paramsProvider.configFocusMode(info);
        if (mode != null && isFocusModeSupported(mode)) {
            return mode;
        }
        for (FocusMode fallback : FALLBACK_FOCUS_MODES) {
            if (isFocusModeSupported(fallback)) {
                return fallback;
            }
        }
        return null;
    }

    /**
     * 获取需要打开的相机ID，没有可用相机时返回null。
     *
     * @return 需要打开的相机ID或者null
     */
    @Nullable
    private String getCameraIdToOpen() {
        boolean hasBackCamera = cameraState.hasBackCamera();
        boolean hasFrontCamera = cameraState.hasFrontCamera();

        // The provider picks a facing from what exists; a null answer prefers front, then back.
        Facing facing = paramsProvider.configDefaultFacing(hasFrontCamera, hasBackCamera);
        if (facing == null) {
            if (hasFrontCamera) {
                facing = Facing.FRONT;
            } else if (hasBackCamera) {
                facing = Facing.BACK;
            }
        }

        // Returns null when there is no camera. Front uses getFrontCameraId and back uses
        // getBackCameraId. If the requested facing is missing, the other one is used.
        String openId = null;
        if (facing == Facing.FRONT && hasFrontCamera) {
            openId = cameraState.getFrontCameraId();
        } else if (facing == Facing.BACK && hasBackCamera) {
            openId = cameraState.getBackCameraId();
        } else if (!hasFrontCamera) {
            if (hasBackCamera) {
                openId = cameraState.getBackCameraId();
            }
        } else {
            openId = cameraState.getFrontCameraId();
        }
        return openId;
    }

    private void postHidePreviewCover(long delayMillis) {
        // Posted on the main-looper handler; notifyFirstFrameAvailable passes 0, or 50 ms while an
        // aspect ratio switch is running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onHidePreviewCover();
            }
        }, delayMillis);
    }

    /**
     * 判断预览与照片比例是否正确
     *
     * @param cameraInfo CameraInfo
     */
    private void checkPictureAndPreviewRatio(CameraInfo cameraInfo) {
        // Only logs; nothing is changed when the ratios disagree.
        if (cameraInfo == null) {
            return;
        }
        ImageSize size = cameraInfo.getCurrentPictureSize();
        ImageSize preview = cameraInfo.getCurrentPreviewSize();
        if (size == null || preview == null) {
            return;
        }
        float ratio = (float) size.width / size.height;
        float previewRatio = (float) preview.width / preview.height;
        // Ratios are width/height. Example: picture 4000x3000 gives 1.333 and preview 1920x1080
        // gives 1.778; the gap 0.444 exceeds 0.05, so an error is logged.
        float delta = 0.05f;
        if (Math.abs(ratio - previewRatio) > delta) {
            CameraLog.e(TAG, "Picture size ratio [" + size + ", " + ratio + "]" +
                    " must equal to preview size ratio [" + preview + ", " + previewRatio + "].");
        }
    }

    private void onPreviewParamsChanged(@NonNull MTCamera.PreviewParams newParams,
            @NonNull MTCamera.PreviewParams oldParams) {
        // A ratio change runs the full asynchronous switch; otherwise only the layout rectangle is
        // refreshed and isCameraOpened is cleared here, because no later step would clear it.
        CameraLog.d(TAG, "On preview params changed:\n"
                + "NewParams: " + newParams + "\n"
                + "OldParams: " + oldParams);
        AspectRatio newRatio = newParams.aspectRatio;
        AspectRatio oldRatio = oldParams.aspectRatio;
        if (!newRatio.equals(oldRatio)) {
            CameraLog.d(TAG, "Aspect ratio changed from " + oldRatio + " to " + newRatio);
            switchAspectRatio(newRatio, oldRatio);
        } else {
            boolean dirty = updateDisplayRect();
            if (dirty && cameraLayout != null) {
                cameraLayout.applyDisplayRect();
            }
            CameraLog.d(TAG, "Aspect ratio no changed.");
            isCameraOpened.set(false);
        }
    }

    private void bindCameraLayout(MTCameraLayout cameraLayout) {
        // A null layout is ignored and any previously bound layout stays in place.
        if (cameraLayout != null) {
            cameraLayout.setCameraLayoutCallback(this);
            cameraLayout.setEnableAutoCorrectPreviewOrientation(autoCorrectOrientation);
            this.cameraLayout = cameraLayout;
        }
    }

    private void openCamera() {
        // With no usable camera id nothing is opened and no error callback is raised here.
        String cameraId = getCameraIdToOpen();
        if (!TextUtils.isEmpty(cameraId)) {
            cameraState.openCamera(cameraId, 5000L);
        }
    }

    private void checkSecurityPrograms() {
        // A non-empty program list is reported through onDoubtfulSecurityPrograms; an empty one
        // falls back to onSecurityProgramsDenied. Called after open failures and camera-info
        // errors.
        List<MTCamera.SecurityProgram> suspicious = getSecurityPrograms();
        if (!suspicious.isEmpty()) {
            onDoubtfulSecurityPrograms(securityPrograms);
        } else {
            onSecurityProgramsDenied();
        }
    }

    private List<MTCamera.SecurityProgram> getSecurityPrograms() {
        Context context = cameraContext.getContext();
        // Uses the configured XML resource when it is non-zero, else the bundled default list; a
        // null context leaves the list empty.
        if (securityPrograms.isEmpty()
                && context != null) {
            SecurityProgramLoader loader = new SecurityProgramLoader(context);
            List<MTCamera.SecurityProgram> programs;
            if (securityProgramXmlRes != 0) {
                programs = loader.parse(securityProgramXmlRes);
                if (programs != null) {
                    securityPrograms.addAll(programs);
                }
            } else {
                // Get Default Security Programs.
                programs = loader.parse(R.xml.mtcamera_security_programs);
                if (programs != null) {
                    securityPrograms.addAll(programs);
                }
            }
        }
        return securityPrograms;
    }

    private void showPreviewCoverIfNeeded() {
        // previewCoverAllowed is cleared in onPause and set again in afterCameraStopPreview and
        // onCameraClosed; during a front/back switch the cover also needs showCoverOnSwitch.
        final boolean on;
        if (onSwitchCameraStart.get()) {
            on = previewCoverAllowed.get() && showCoverOnSwitch;
        } else {
            on = previewCoverAllowed.get();
        }
        if (on) {
            onShowPreviewCover();
        }
    }

    private void enablePreviewFrameCallback() {
        // The frame callback is registered only for the first preview after an open, which feeds
        // onPreviewFrame and the delayed check; later starts try to remove it instead.
        if (isFirstOpen()) {
            cameraState.setFrameCallback(this);
        } else {
            disableOnPreviewFrameIfPossible();
        }
    }

    /**
     * 发送一个打开相机的超时检测消息
     */
    private void scheduleOpenTimeout() {
        // Message what 0 is handled by CameraHandler; beforeCameraStopPreview removes it, so
        // stopping within 3.5 seconds cancels the check.
        final int msgWhat = 0x0;
        handler.sendEmptyMessageDelayed(msgWhat, 3500L);
    }

    private boolean hasCameraPermission() {
        Context context = cameraContext.getContext();
        // A null context counts as no permission.
        return context != null
                && ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 设置参数
     *
     * @param params 需要设置的预览参数
     * @return
     * <p>true:预览参数发生变化并进入参数变更的流程</p>
     * <p>false:预览参数没有变化不需要变更</p>
     */
    private boolean applyPreviewParams(MTCamera.PreviewParams params) {
        // A null or equal params object clears isCameraOpened and returns false. Otherwise the
        // caller's object itself becomes the current params and the old value is kept as a copy
        // for comparison.
        if (params != null && !previewParams.equals(params)) {
            MTCamera.PreviewParams oldParams = previewParams.copy();
            previewParams = params;
            onPreviewParamsChanged(previewParams, oldParams);
            return true;
        }
        isCameraOpened.set(false);
        return false;
    }

    /**
     * 关闭预览帧回调后调用
     */
    protected void afterPreviewFrameDisabled() {
    }

    /**
     * 开始预览或切换比例完成后调用
     */
    @MainThread
    protected void onPreviewReady() {
    }

    /**
     * 首帧可用
     */
    protected void notifyFirstFrameAvailable() {
        CameraLog.d(TAG, "On first frame available.");
        // Returns without marking the first frame when the controller is not previewing, so
        // firstFrameAvailable stays false.
        final boolean flashModeEnabled = cameraState.isPreviewing();
        if (!flashModeEnabled) {
            CameraLog.e(TAG, "Current camera state is not allow to set flash mode.");
            return;
        }
        firstFrameAvailable.set(true);
        int delayTime = 0;
        final AspectRatio aspectRatio;
        // Both branches read the current ratio; only the cover-hide delay differs.
        if (aspectRatioSwitching.get()) {
            aspectRatio = cameraInfo.getCurrentAspectRatio();
            delayTime = 50;
        } else {
            aspectRatio = cameraInfo.getCurrentAspectRatio();
        }
        // afterAspectRatioChanged is what clears aspectRatioSwitching and isCameraOpened after a
        // switch.
        afterAspectRatioChanged(aspectRatio, delayTime);
    }

    protected void onShowPreviewCover() {
        // Cover show and hide are delegated to the layout and are no-ops without one.
        CameraLog.d(TAG, "onShowPreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.showPreviewCover();
        }
    }

    protected void onHidePreviewCover() {
        CameraLog.d(TAG, "onHidePreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.hidePreviewCover();
        }
    }


    protected CameraContext getCameraContext() {
        return cameraContext;
    }

    protected void bindSurface() {
        // Only when the state camera allows it; onCameraOpenSuccess calls this again, so a surface
        // that arrived too early still gets bound.
        if (cameraState.canSetPreviewSurface()) {
            if (surfaceHolder != null) {
                cameraState.setPreviewDisplay(surfaceHolder);
            } else if (surfaceTexture != null) {
                cameraState.setPreviewTexture(surfaceTexture);
            }
        }
    }

    protected void unbindSurface() {
        // Handles only one of holder or texture per call, clearing the field and detaching only if
        // the state camera allows it.
        if (surfaceHolder != null) {
            surfaceHolder = null;
            if (cameraState.canSetPreviewSurface()) {
                cameraState.setPreviewDisplay((SurfaceHolder) null);
            }
        } else if (surfaceTexture != null) {
            surfaceTexture = null;
            if (cameraState.canSetPreviewSurface()) {
                cameraState.setPreviewTexture((SurfaceTexture) null);
            }
        }
    }

    protected void configAspectRatio() {
        // Copies the current params ratio into the camera info; the provider later reads that info
        // to choose sizes.
        if (cameraState.canConfigAspectRatio()) {
            assert cameraInfo != null : "Camera info must not be null on config aspect ratio.";
            cameraInfo.setCurrentAspectRatio(previewParams.aspectRatio);
        }
    }

    public boolean isCameraProcessing() {
        // True while any in-flight flag is set or the controller itself is busy; used as the gate
        // for setPreviewParams, switchCamera and canTakePicture.
        return onFirstFrameAvailable.get()
                || isCameraOpened.get()
                || onSwitchCameraStart.get()
                || aspectRatioSwitching.get()
                || onFirstFrameAvailable.get()
                || cameraState.isProcessing();
    }

    public void disableOnPreviewFrameIfPossible() {
        // Skipped while the first open is still pending; only a successful removal triggers
        // detachInternal and the afterPreviewFrameDisabled hook. Logs elapsed milliseconds.
        long start = System.currentTimeMillis();
        if (!isFirstOpen()) {
            if (cameraState.removeFrameCallback(this)) {
                cameraState.detachInternal();
                afterPreviewFrameDisabled();
            }
        }
        long end = System.currentTimeMillis();
        CameraLog.d(TAG, "disableOnPreviewFrameIfPossible cost time:" + (end - start));
    }

    /**
     * 针对Android6.0后续申请Camera权限授权成功通知接口
     */
    @CallSuper
    protected void onCameraPermissionGranted() {
        CameraLog.d(TAG, "Camera permission has been granted at runtime.");
        CameraLog.d(TAG, "Open camera on permission granted.");
        // Opens only from the IDLE state and marks the request so onStart does not open a second
        // time; the flag is reset in onStop.
        if (cameraState.getState() == StateCamera.State.IDLE) {
            cameraOpenRequested.set(true);
            openCamera();
        }
    }

    @Override
    @MainThread
    public void onStart() {
        CameraLog.d(TAG, "onStart() called");
        // The cover is shown before the early return, so it also covers the first open started
        // from onCreate.
        showPreviewCoverIfNeeded();

        // cameraStarting is set by onCameraCreate and cleared on open success or failure, so
        // onStart does not open twice.
        if (cameraStarting) {
            return;
        }

        if (hasCameraPermission()) {
            CameraLog.d(TAG, "Open camera onStart");
            if (!cameraOpenRequested.get()) {
                openCamera();
            }
        } else {
            CameraLog.e(TAG, "Failed to open camera on start " +
                    "due to camera permission denied at runtime.");
        }
    }

    @Override
    public void onActivityOrientationChanged(int rotation) {
        super.onActivityOrientationChanged(rotation);
        // Propagates the new configuration orientation to camera info and layout.
        updateOrientation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If CAMERA appears more than once, the last index wins; only a grant on Android M or
        // later triggers the open.
        int permissionIndex = -1;
        for (int i = 0; i < permissions.length; ++i) {
            if (permissions[i].equals(android.Manifest.permission.CAMERA)) {
                permissionIndex = i;
            }
        }
        if (permissionIndex != -1 && grantResults.length > 0) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
                onCameraPermissionGranted();
            }
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceTexture surfaceTexture) {
        CameraLog.d(TAG, "onSurfaceChanged() called with: surface = [" + surfaceTexture + "]");
        // Stores the texture first so bindSurface can use it now or after the camera opens.
        this.surfaceTexture = surfaceTexture;
        bindSurface();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CameraLog.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Brightness is raised to 0.7 only when the system uses automatic brightness, and only for
        // this window.
        if (cameraContext.getActivity() != null && highlightScreen) {
            CameraLog.d(TAG, "Highlight screen.");
            Window window = cameraContext.getActivity().getWindow();
            // 判断是否为自动调节亮度
            if (Settings.System.getInt(cameraContext.getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // 改变窗口亮度
                WindowManager.LayoutParams params = window.getAttributes();
                params.screenBrightness = 0.7f;
                window.setAttributes(params);
            }
        }

        // May open the camera before any layout is bound, which is why layout-dependent callbacks
        // check for null.
        onCameraCreate(this.cameraContext, savedInstanceState);

        // Activity contexts bind the layout here; other contexts bind in onViewCreated.
        if (cameraContext.isActivity()) {
            final MTCameraLayout cameraLayout = (MTCameraLayout) cameraContext.findViewById(cameraLayoutId);
            bindCameraLayout(cameraLayout);
            setupLayout(cameraContext, cameraLayout, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Same binding and setup as the activity path in onCreate.
        final MTCameraLayout cameraLayout = (MTCameraLayout) cameraContext.findViewById(cameraLayoutId);
        bindCameraLayout(cameraLayout);
        setupLayout(cameraContext, cameraLayout, savedInstanceState);
    }

    protected void afterAspectRatioChanged(@NonNull AspectRatio newRatio, int delayTime) {
        // The cover is hidden only once preview runs and a frame has arrived; both in-flight flags
        // are cleared regardless.
        if (isPreviewing() && isFirstFrameAvailable()) {
            postHidePreviewCover(delayTime);
        }
        aspectRatioSwitching.set(false);
        isCameraOpened.set(false);

        // 全屏时计算最接近的实际比例
        if (newRatio == AspectRatio.FULL_SCREEN && newRatio.getFullScreenNearestAspectRatio() == null
                && displayRect != null && displayRect.width() > 0) {
            CameraLog.d(TAG, "afterAspectRatioChanged,AspectRatio is full screen,calc nearest real ratio");
            AspectRatio nearestRatio = null;
            // Ratio is height/width of the display rectangle. Exact matches for 16:9 or 18:9 are
            // taken directly; otherwise the list entry with the smallest absolute difference wins,
            // and strict less-than keeps the earlier entry on ties.
            float ratio = (float) displayRect.height() / displayRect.width();
            if (ratio == AspectRatio.RATIO_16_9.value()) {
                nearestRatio = AspectRatio.RATIO_16_9;
            } else if (ratio == AspectRatio.RATIO_18_9.value()) {
                nearestRatio = AspectRatio.RATIO_18_9;
            } else {
                float r = Float.MAX_VALUE;
                for (AspectRatio aspectRatio : aspectRatios) {
                    if (Math.abs(aspectRatio.value() - ratio) < r) {
                        r = Math.abs(aspectRatio.value() - ratio);
                        nearestRatio = aspectRatio;
                    }
                }
            }
            CameraLog.d(TAG, "calc nearest real ratio is " + nearestRatio);
            // Stored on the FULL_SCREEN value itself, so it is computed only while that stored
            // value is null.
            newRatio.setFullScreenNearestAspectRatio(nearestRatio);
        }

        CameraLog.d(TAG, "----------------------- Switch Aspect Ratio Finish ------------------------");
    }

    protected void switchAspectRatio(@NonNull final AspectRatio newRatio,
            @NonNull AspectRatio oldRatio) {
        // Synchronous part: refresh the display rect, flag the switch, write the ratio into camera
        // info, and work out whether sizes change before possibly showing the cover. The posted
        // part then applies the layout and either stops preview or only refreshes the surface.
        if (isOpened()) {
            CameraLog.d(TAG, "----------------------- Switch Aspect Ratio Start ------------------------");
            CameraLog.d(TAG, "Switch aspect ratio from " + oldRatio + " to " + newRatio);
            final boolean layoutChanged = updateDisplayRect();
            aspectRatioSwitching.set(true);
            configAspectRatio();
            final boolean previewSizeChanged = isPreviewSizeChanged();
            final boolean pictureSizeChanged = isPictureSizeChanged();
            beforeAspectRatioChanged(oldRatio, previewSizeChanged, pictureSizeChanged);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CameraLog.d(TAG, "onAspectRatioChanged post run");
                    if (layoutChanged) {
                        if (cameraLayout != null) {
                            cameraLayout.applyDisplayRect();
                        }
                    }
                    // Stopping leads to afterCameraStopPreview, which sees aspectRatioSwitching,
                    // reapplies sizes and restarts preview.
                    if (isPreviewing() && (previewSizeChanged || pictureSizeChanged)) {
                        cameraState.stopPreview();
                    } else if (isPreviewing()) {
                        if (cameraLayout != null && cameraLayout.isSurfaceRectChanged()) {
                            updateSurfaceRect();
                        }

                        CameraLog.d(TAG, "onAspectRatioChanged post firstFrameAvailable : " + firstFrameAvailable.get());

                        // Without a restart, aspectRatioSwitching stays set until
                        // notifyFirstFrameAvailable reaches afterAspectRatioChanged.
                        firstFrameAvailable.set(false);
                        onPreviewReady();
                    }
                }
            });

        } else {
            // dirty can only be true when a layout exists, since updateDisplayRect returns false
            // without one.
            boolean dirty = updateDisplayRect();
            if (dirty) {
                cameraLayout.applyDisplayRect();
            }
            CameraLog.e(TAG, "Failed to switch aspect ratio for camera is not opened.");
        }
    }

    protected void beforeAspectRatioChanged(@NonNull AspectRatio oldRatio,
            boolean previewSizeChanged, boolean pictureSizeChanged) {
        CameraLog.d(TAG, "beforeAspectRatioChanged mCameraLayout:" + cameraLayout);
        // The cover is shown only when a visible change is expected: a new surface rectangle,
        // preview size or picture size.
        if ((cameraLayout != null && cameraLayout.isSurfaceRectChanged())
                || previewSizeChanged || pictureSizeChanged) {
            showPreviewCoverIfNeeded();
        }
    }

    @Override
    public void onCameraError(MTCamera.CameraError error) {
        super.onCameraError(error);
        // Only a failure to read camera info triggers the security program check.
        if (error == CameraError.FAILED_TO_GET_CAMERA_INFO) {
            // 检查安全软件
            checkSecurityPrograms();
        }
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize size) {
        CameraLog.d(TAG, "On preview size changed: " + size + " mCameraLayout:" + cameraLayout);
        // Resizes the surface for the new preview size; ignored without a layout.
        if (cameraLayout != null) {
            cameraLayout.setPreviewSize(size);
            cameraLayout.updateSurfaceRect();
        }
    }

    @Override
    public void onCameraClosed(CameraController cameraController) {
        // During a switch with a target id this opens the other camera, continuing the switch
        // chain; otherwise layout animation is turned off. Either way the local opened flag drops
        // and the cover is allowed again.
        if (onSwitchCameraStart.get() && !TextUtils.isEmpty(switchTargetCameraId)) {
            CameraLog.d(TAG, "Open the other one camera.");
            cameraState.openCamera(switchTargetCameraId, 5000L);
        } else if (cameraLayout != null) {
            cameraLayout.setAnimEnabled(false);
        } else {
            CameraLog.w(TAG, "onCameraClosed mCameraLayout is null");
        }
        cameraOpened = false;
        previewCoverAllowed.set(true);
        showPreviewCoverIfNeeded();
    }

    @Override
    public void onCameraOpenFailed(CameraController cameraController, @NonNull CameraError error) {
        // Clearing cameraStarting lets a later onStart try again; open errors and permission
        // denials, including the one raised by the delayed check, trigger the security check.
        cameraStarting = false;
        switch (error) {
            case OPEN_CAMERA_ERROR:
            case CAMERA_PERMISSION_DENIED:
                checkSecurityPrograms();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraOpenSuccess(CameraController cameraController, @NonNull CameraInfoImpl info) {
        CameraLog.d(TAG, "onCameraOpenSuccess");
        // cameraOpened must be set before initPreviewParams, because isOpened requires it. The
        // ratio is written into camera info before sizes are computed, since the provider reads
        // that info.
        cameraOpened = true;
        cameraStarting = false;
        cameraInfo = info;
        // Makes the first preview register the frame callback and schedule the delayed check.
        firstOpen = true;

        initPreviewParams();

        configAspectRatio();
        updateCameraRotation();
        updateOrientation();

        // 绑定 surface 到相机
        bindSurface();

        // Each size is null when it matches the current one.
        PictureSize newPictureSize = getChangedPictureSize();
        PreviewSize newPreviewSize = getPreviewSizeFor(newPictureSize);
        FlashMode flashMode = getSupportedFlashMode();
        FocusMode focusMode = getSupportedFocusMode();
        int[] previewFpsRange = getPreviewFpsRange();
        boolean faceDetection = isDefaultFeatureEnabled();
        int zoomLevel = getDefaultZoomLevel();
        cameraState
                .getCameraSettings()
                .setPictureSize(newPictureSize)
                .setPreviewSize(newPreviewSize)
                .setFlashMode(flashMode)
                .setFocusMode(focusMode)
                .setPreviewFpsRange(previewFpsRange)
                .setFaceDetection(faceDetection)
                .setZoomLevel(zoomLevel)
                .apply();

        if (cameraLayout != null) {
            cameraLayout.setCameraOpened(true);
            updateSurfaceRect();
        } else {
            CameraLog.w(TAG, "mCameraLayout is null");
        }
        Context context = cameraContext.getContext();
        if (context != null) {
            // Persists this camera's supported sizes keyed by its id.
            CameraPreferences.saveSupportedPreviewSizes(context, info.getCameraId(), info.getSupportedPreviewSizes());
            CameraPreferences.saveSupportedPictureSizes(context, info.getCameraId(), info.getSupportedPictureSizes());
        }
        // Neither first-frame flag carries over from a previous camera.
        firstFrameAvailable.set(false);
        onFirstFrameAvailable.set(false);
    }

    /**
     * 相机创建
     * @param cameraContext 相机上下文
     * @param savedInstanceState Bundle
     */
    @CallSuper
    @MainThread
    protected void onCameraCreate(CameraContext cameraContext, @Nullable Bundle savedInstanceState) {
        // cameraStarting makes the following onStart skip its own open.
        if (hasCameraPermission()) {
            CameraLog.d(TAG, "Open camera onCreate");
            cameraStarting = true;
            openCamera();
        } else {
            CameraLog.e(TAG, "Failed to open camera on start " +
                    "due to camera permission denied at runtime.");
        }
    }

    protected void setupLayout(@NonNull CameraContext cameraContext,
            @NonNull MTCameraLayout cameraLayout, Bundle savedInstanceStat) {
        // The layout gets the provider's params built from a copy, while the previewParams field
        // stays unchanged until initPreviewParams runs after open.
        cameraLayout.setFpsEnabled(fpsEnabled);
        cameraLayout.setFpsLogEnabled(fpsLogEnabled);
        cameraLayout.setExtraGestureDetector(gestureDetector);
        cameraLayout.setPreviewParams(paramsProvider.configPreviewParams(previewParams.copy()));
        if (cameraLayout.updateDisplayRect()) {
            cameraLayout.applyDisplayRect();
        }
    }

    @Override
    public void setSupportedSizes(List<MTCamera.FaceData2> supportedPictureSizes) {
        // Forwarded only when the state camera allows it; otherwise silently dropped.
        if (cameraState.canSetSizes()) {
            cameraState.setSupportedSizes(supportedPictureSizes);
        }
    }

    @Override
    public void setPreviewAndPictureSizes(List<MTCamera.FaceData2> supportedPreviewSizes,
            List<MTCamera.FaceData2> supportedPictureSizes) {
        if (cameraState.canSetSizes()) {
            cameraState.setPreviewAndPictureSizes(supportedPreviewSizes, supportedPictureSizes);
        }
    }

    /**
     * 设置相机可用回调
     *
     * @param callbackEnabled 是否启用相机回调
     */
    @Override
    void setFrameCallbackEnabled(boolean callbackEnabled) {
        // When disabled, frames still set frameReceived but no first-frame notification is posted.
        frameCallbackEnabled.set(callbackEnabled);
    }

    /**
     * 相机的buffer回调
     *
     * @param data 缓冲数据
     */
    @Override
    public void onPreviewFrame(byte[] data) {
        // frameReceived is set for every frame; the pending flag limits the post to one per
        // preview session until afterCameraStopPreview re-arms it. The post runs
        // notifyFirstFrameAvailable on the main looper.
        frameReceived.set(true);
        if (frameCallbackEnabled.get() && firstFrameCallbackPending.get()) {
            firstFrameCallbackPending.set(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFirstFrameAvailable();
                }
            });
        }
    }

    @Override
    public synchronized boolean setPreviewParams(MTCamera.PreviewParams params) {
        // Accepted only when nothing is in flight, preview runs and a frame has arrived.
        // FULL_SCREEN zeroes all margins on the caller's object before it is applied.
        boolean processing = isCameraProcessing();
        boolean previewing = isPreviewing();
        if (!processing && previewing && isFirstFrameAvailable()) {
            if (params != null && params.aspectRatio == MTCamera.AspectRatio.FULL_SCREEN) {
                if (params.previewMarginTop != 0) {
                    params.previewMarginTop = 0;
                    CameraLog.e(TAG, "Rest preview margin top 0.");
                }
                if (params.marginBottom != 0) {
                    params.marginBottom = 0;
                    CameraLog.e(TAG, "Rest preview margin bottom 0.");
                }
                if (params.marginLeft != 0) {
                    params.marginLeft = 0;
                    CameraLog.e(TAG, "Rest preview margin left 0.");
                }
                if (params.marginRight != 0) {
                    params.marginRight = 0;
                    CameraLog.e(TAG, "Rest preview margin right 0.");
                }
            }
            CameraLog.d(TAG, "Set preview params: " + params);
            // Marks a parameter change in flight; cleared when params are unchanged or after the
            // ratio switch finishes.
            isCameraOpened.set(true);
            return applyPreviewParams(params);
        } else {
            CameraLog.e(TAG, "Failed to set preview params: "
                    + "isCameraProcessing = " + processing + "; "
                    + "isPreviewing = " + previewing);
        }
        return false;
    }

    @Override
    public void onResume() {
        CameraLog.d(TAG, "onResume() called");
        // Enabled here and disabled in onPause, so orientation events only arrive while resumed.
        orientationListener.enable();

        if (cameraState.canStartPreview()) {
            startPreview();
        }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        CameraLog.d(TAG, "onSurfaceDestroyed() called with: surface = [" + surfaceTexture + "]");
        // Storing the argument first makes unbindSurface take the texture branch when no holder is
        // set.
        this.surfaceTexture = surfaceTexture;
        unbindSurface();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        CameraLog.d(TAG, "onSaveInstanceState() called with: outState = [" + outState + "]");
    }

    @Override
    public void beforeCameraStartPreview(CameraController cameraController) {
        // Resets per-session frame state, so the delayed check and the first-frame gate reflect
        // the new preview; the ratio check only logs.
        frameReceived.set(false);
        firstFrameAvailable.set(false);
        assert cameraInfo != null : "Opened camera info must not be null before start preview.";
        checkPictureAndPreviewRatio(cameraInfo);
    }

    protected void onDoubtfulSecurityPrograms(@NonNull List<MTCamera.SecurityProgram> suspiciousPrograms) {
        CameraLog.e(TAG, "Doubtful security programs: " + suspiciousPrograms);
    }

    @Override
    public boolean setExposure(int value) {
        // No state check here; the result is whatever apply reports.
        CameraSettings settings = cameraState.getCameraSettings();
        return settings
                .setExposure(value)
                .apply();
    }

    @Override
    public boolean setFlashMode(MTCamera.FlashMode flashMode) {
        // Refused while the controller disallows it or while a camera or ratio switch is running.
        final boolean flashModeEnabled = cameraState.canSetFlashMode() && !onSwitchCameraStart.get() && !aspectRatioSwitching.get();
        if (!flashModeEnabled) {
            CameraLog.e(TAG, "Current camera state is not allow to set flash mode.");
            return false;
        }
        CameraSettings settings = cameraState.getCameraSettings();
        return settings
                .setFlashMode(flashMode)
                .apply();
    }

    @Override
    public boolean setFocusMode(FocusMode focusMode) {
        // A null or unsupported mode falls back to the first supported fallback; returns false
        // when the state disallows it or no fallback is supported.
        if (cameraState.canSetFocusMode()) {
            CameraSettings settings;
            if (focusMode == null || !isFocusModeSupported(focusMode)) {
                for (FocusMode fallback : FALLBACK_FOCUS_MODES) {
                    if (isFocusModeSupported(fallback)) {
                        settings = cameraState.getCameraSettings();
                        return settings.setFocusMode(fallback).apply();
                    }
                }
            } else {
                settings = cameraState.getCameraSettings();
                return settings.setFocusMode(focusMode).apply();
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        CameraLog.d(TAG, "onPause() called");
        // Disallowing the cover before stopping keeps stop-related cover calls from showing it
        // while paused.
        orientationListener.disable();
        previewCoverAllowed.set(false);
        stopPreview();
    }

    protected void onOrientationDegreesChanged(int degrees) {

    }

    @Override
    public void onDisplayRectChanged(MTCameraLayout layout, Rect displayRect, Rect surfaceRect) {
        super.onDisplayRectChanged(layout, displayRect, surfaceRect);
        // Copies the values into the owned Rect so later layout changes do not alias it; used for
        // the full-screen ratio.
        this.displayRect.set(displayRect);
    }

    @Override
    public void afterCameraStartPreview(CameraController cameraController) {
        // A switch ends here once the new camera previews; otherwise a pending preview size change
        // is checked for ratio mismatch.
        if (onSwitchCameraStart.get()) {
            onSwitchCameraFinish();
        } else if (onFirstFrameAvailable.get()) {
            onFirstFrameAvailable.set(false);
            checkPictureAndPreviewRatio(cameraInfo);
        }

        // firstOpen is cleared before the check is scheduled, so the handler's disable call is not
        // skipped.
        if (firstOpen) {
            firstOpen = false;
            scheduleOpenTimeout();
        }

        if (cameraLayout != null) {
            cameraLayout.setAnimEnabled(true);
        } else {
            CameraLog.w(TAG, "afterCameraStartPreview mCameraLayout is null");
        }

        onPreviewReady();
    }

    public boolean isFlashModeSupported(MTCamera.FlashMode flash) {
        // Both support checks return false before any camera info exists.
        return cameraInfo != null && CameraUtils.isSupported(flash, cameraInfo.getSupportedFlashModes());
    }

    public boolean isFocusModeSupported(MTCamera.FocusMode focus) {
        return cameraInfo != null && CameraUtils.isSupported(focus, cameraInfo.getSupportedFocusModes());
    }

    @Override
    @MainThread
    public void onStop() {
        CameraLog.d(TAG, "onStop() called");
        // Clears in-flight flags and pending actions before closing, so a late close does not
        // reopen a switch target.
        cameraOpenRequested.set(false);
        onSwitchCameraStart.set(false);
        aspectRatioSwitching.set(false);
        cameraState.cancelPendingActions();
        cameraState.closeCamera();
        showPreviewCoverIfNeeded();
    }

    protected void onDisplayRotationChanged(int rotation) {

    }

    @Override
    public void beforeCameraStopPreview(CameraController cameraController) {
        super.beforeCameraStopPreview(cameraController);
        // Cancels the delayed check scheduled by scheduleOpenTimeout.
        handler.removeMessages(0x0);
    }

    @Override
    public void onDestroy() {
        CameraLog.d(TAG, "onDestroy() called");
        // Releases the state camera; nothing here reopens it.
        cameraState.release();
    }

    @Override
    public void afterCameraStopPreview(CameraController cameraController) {
        super.afterCameraStopPreview(cameraController);
        // Re-arms the one-shot first-frame post and allows the cover again.
        firstFrameCallbackPending.set(true);
        firstFrameAvailable.set(false);
        previewCoverAllowed.set(true);
        // During a switch the camera is closed instead, and onCameraClosed opens the target.
        if (onSwitchCameraStart.get()) {
            cameraState.closeCamera();
            return;
        }

        if (aspectRatioSwitching.get()) {
            // Ratio switch: new sizes are applied, the surface is resized, then preview restarts
            // below.
            PictureSize newPictureSize = getChangedPictureSize();
            PreviewSize newPreviewSize =
                    getPreviewSizeFor(newPictureSize);
            cameraState
                    .getCameraSettings()
                    .setPictureSize(newPictureSize)
                    .setPreviewSize(newPreviewSize)
                    .apply();
            updateSurfaceRect();
        } else if (onFirstFrameAvailable.get() && pendingPreviewSize != null) {
            cameraState
                    .getCameraSettings()
                    .setPreviewSize(pendingPreviewSize)
                    .apply();
        } else {
            // Any other stop, for example from onPause, ends here without restarting preview.
            return;
        }
        startPreview();
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onCameraPrepared(CameraController cameraController) {
        // Starts preview once the controller reports it is ready and allowed.
        if (cameraState.canStartPreview()) {
            startPreview();
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public Handler getCameraHandler() {
        // Returns the state camera's handler, not the main-looper handler used here.
        return cameraState.getHandler();
    }

    @Override
    @Nullable
    public MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * 切换前后置镜头
     *
     * @return true:切换前后置动作进入相机重新创建流程；
     * false:切换前后置动作不能执行，不做任何相机操作
     */
    @Override
    public synchronized boolean switchCamera() {
        String error = null;
        // The first condition already covers processing, so every refusal logs the first message.
        if (!isPreviewing() || isCameraProcessing() || !isFirstFrameAvailable()) {
            error = "You must start preview before switch camera.";
        } else if (isCameraProcessing()) {
            error = "Failed to switch camera for camera is processing.";
        }
        if (!TextUtils.isEmpty(error)) {
            CameraLog.e(TAG, error);
            return false;
        }

        // Target is the opposite side, and only if that side exists; with no target nothing
        // changes and false is returned.
        onSwitchCameraStart.set(false);
        switchTargetCameraId = null;
        if (cameraState.isFrontFacing() && cameraState.hasBackCamera()) {
            switchTargetCameraId = cameraState.getBackCameraId();
        } else if (cameraState.isBackFacing() && cameraState.hasFrontCamera()) {
            switchTargetCameraId = cameraState.getFrontCameraId();
        }

        if (TextUtils.isEmpty(switchTargetCameraId)) {
            return false;
        }

        // The hook runs before the flag is set, so isCameraProcessing is still false inside it.
        beforeSwitchCamera();

        CameraLog.d(TAG, "----------------------- Switch Camera Start ------------------------");
        CameraLog.d(TAG, "Switch camera from front facing to back facing.");
        onSwitchCameraStart.set(true);
        CameraLog.d(TAG, "Close current opened camera.");
        // Stopping chains through afterCameraStopPreview, closeCamera, onCameraClosed and
        // afterCameraStartPreview to finish the switch.
        if (cameraState.isPreviewing()) {
            stopPreview();
        } else {
            cameraState.closeCamera();
        }
        return true;
    }

    protected void beforeSwitchCamera() {
    }

    @Override
    public boolean isPreviewing() {
        return cameraState.isPreviewing();
    }

    @Override
    public boolean isFirstFrameAvailable() {
        return firstFrameAvailable.get();
    }

    @Override
    public boolean isFrontCameraOpened() {
        // Requires both the controller's facing and the local opened flag, which onCameraClosed
        // clears.
        return cameraState.isFrontFacing() && cameraOpened;
    }

    @Override
    public boolean canTakePicture() {
        // Capture is blocked while any flagged operation runs.
        return !isCameraProcessing() && cameraState.isReadyForCapture();
    }

    @Override
    public boolean isOpened() {
        // True only when the controller is open and onCameraOpenSuccess has run without a later
        // close.
        return cameraState.isOpened() && cameraOpened;
    }

    @Override
    public void startPreview() {
        // The callback is set up first, so the first frames of this session reach onPreviewFrame.
        enablePreviewFrameCallback();
        cameraState.startPreview();
    }

    @Override
    public void stopPreview() {
        cameraState.stopPreview();
    }

    @Override
    public MTCamera.PreviewParams getPreviewParams() {
        // Returns a copy, so callers cannot alter the stored params.
        return previewParams.copy();
    }

    @Override
    void ensureFirstFrameAvailable() {
        // Lets an external caller force the first-frame step when no frame callback arrived.
        if (!firstFrameAvailable.get()) {
            notifyFirstFrameAvailable();
        }
    }

    @Override
    public void openPreviewFrameCallback() {
        CameraLog.d(TAG, "openPreviewFrameCallback");
        // Re-registers the frame callback and attaches, the reverse of
        // disableOnPreviewFrameIfPossible.
        final CameraController cameraState = this.cameraState;
        if (cameraState != null) {
            cameraState.setFrameCallback(this);
            cameraState.attachInternal();
        }
    }

    protected void onSwitchCameraFinish() {
        // Clearing the flag lets switchCamera and setPreviewParams accept requests again.
        onSwitchCameraStart.set(false);
        CameraLog.d(TAG, "Switch camera success.");
        CameraLog.d(TAG, "----------------------- Switch Camera Finish ------------------------");
    }

    protected boolean isFirstOpen() {
        // True from open success until the first afterCameraStartPreview.
        return firstOpen;
    }

    protected void onSecurityProgramsDenied() {
        CameraLog.e(TAG, "Camera permission denied by unknown security programs.");
    }

    /**
     * Runs on the main looper and holds the owner weakly, so queued messages do not keep the
     * instance reachable; messages arriving after collection are dropped.
     */
    private static class CameraHandler extends Handler {

        private WeakReference<MTCameraImpl> owner;

        public CameraHandler(MTCameraImpl owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MTCameraImpl owner = this.owner.get();
            if (owner != null) {
                switch (msg.what) {
                    // Fires after the first preview of an open unless a stop cancelled it.
                    case 0:
                        StateCamera state = owner.cameraState;
                        Context context = owner.cameraContext.getContext();
                        boolean ready = owner.frameReceived.get();
                        // If preview is running but no frame arrived and a specific security app
                        // is installed, the open is treated as a permission denial.
                        if (context != null
                                && state != null
                                && state.isPreviewing()
                                && !ready
                                && CameraUtils.isAppInstalled(context, "com.iqoo.secure")) {
                            // 安装了该安全软件且预览后仍未收到预览帧时，视为相机权限被拒绝
                            CameraLog.e(TAG, "Failed to open camera, " +
                                    "maybe the camera permission is denied.");
                            owner.onCameraOpenFailed(state, CameraError.CAMERA_PERMISSION_DENIED);
                        }
                        // Runs in every case, removing the frame callback now that the first open
                        // is over.
                        owner.disableOnPreviewFrameIfPossible();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
