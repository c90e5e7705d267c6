/*
 * Wraps an android.hardware.Camera behind a state field that gates every operation. openCamera
 * moves IDLE to OPENING and posts the real open to a main-looper handler, doOpenCamera ends in
 * OPENED or back in IDLE, startPreview and stopPreview switch between OPENED and PREVIEWING, and
 * closeCamera stops any preview before releasing and returning to IDLE. Results go to the single
 * Callback, the ErrorCallback and every registered LifecycleListener. Preview frames arrive
 * through the Camera preview callback and are fanned out by deliverFrame. Parameters are changed
 * through the reused Settings object from getCameraSettings, whose apply writes all pending values
 * in one setParameters call.
 */
package com.renvozo.library.camera.basecamera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 带状态的相机（android.hardware.Camera）：按状态决定可执行的操作，并把结果通知给 {@link Callback}。
 * 所有操作在主线程执行。
 */
public class StateCamera implements CameraController {

    private static final String TAG = "StateCamera";

    /**
     * Only IDLE, OPENED and PREVIEWING last between calls: OPENING lasts until the posted open
     * runs, while STOPPING_PREVIEW and CLOSING are set and cleared inside one method call.
     */
    public enum State {
        IDLE, OPENING, OPENED, PREVIEWING, CAPTURING, STOPPING_PREVIEW, CLOSING
    }

    /**
     * 相机事件接收者
     */
    public interface Callback {
        void onCameraOpenSuccess(CameraController controller, CameraInfoImpl info);

        void onCameraOpenFailed(CameraController controller, MTCamera.CameraError error);

        void onCameraPrepared(CameraController controller);

        void onCameraClosed(CameraController controller);

        void beforeCameraStartPreview(CameraController controller);

        void afterCameraStartPreview(CameraController controller);

        void beforeCameraStopPreview(CameraController controller);

        void afterCameraStopPreview(CameraController controller);

        void onPreviewSizeChanged(MTCamera.PreviewSize size);

        /**
         * 每一帧 NV21 预览数据
         */
        void onPreviewFrame(byte[] data, int width, int height);
    }

    /**
     * 对焦结果
     */
    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * Every posted step runs on the main looper: openCamera and notifyPreparedIfReady queue work
     * here, and cancelPendingActions and release drop all queued messages at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * deliverFrame iterates a copy of this list, so a subscriber may remove itself during delivery
     * without a ConcurrentModificationException.
     */
    private final List<PreviewFrameCallback> frameCallbacks = new ArrayList<>();
    private final List<CaptureCallback> captureCallbacks = new ArrayList<>();
    /**
     * Told of open, info-ready, close, preview start and stop, and flash or focus mode changes
     * from Settings.apply. The add methods ignore null and duplicate entries.
     */
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    private final List<EventListener> eventListeners = new ArrayList<>();
    private StateListener stateListener;
    private ErrorCallback errorCallback;
    private Callback callback;
    /**
     * Starts IDLE, and each public operation checks it before touching the camera.
     */
    private State state = State.IDLE;
    /**
     * Non-null from a successful Camera.open until closeCamera releases it. A failed open leaves
     * it null.
     */
    private Camera camera;
    /**
     * Built on open from the static Camera.CameraInfo plus the current parameters, and refreshed
     * by Settings.apply. A failed open clears it; closeCamera leaves it set.
     */
    private CameraInfoImpl cameraInfo;
    /**
     * Both surfaces are remembered so notifyPreparedIfReady can fire once a camera and a surface
     * both exist, whichever arrives second.
     */
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;
    /**
     * Gates only the frameCallbacks list; the main Callback gets frames regardless.
     */
    private boolean frameDelivery;
    /**
     * One instance serves every getCameraSettings call, which clears it each time.
     */
    private final Settings settings = new Settings();

    public StateCamera(@Nullable Context context) {
    }

    /**
     * Only one Callback is held: a later call replaces the earlier one, and null stops these
     * events.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // ------------------------------------------------ device ------------------------------------------------

    private String findCameraId(int facing) {
        // Scans device indices in order and returns the first one with a matching facing, as a
        // decimal string. For example, a back camera at index 0 and a front one at 1 gives "1" for
        // CAMERA_FACING_FRONT. Returns null when nothing matches, including on a device reporting
        // zero cameras.
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    /**
     * Each of these four queries rescans the devices through findCameraId; nothing is cached.
     */
    public boolean hasFrontCamera() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != null;
    }

    public boolean hasBackCamera() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK) != null;
    }

    @Nullable
    public String getFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Nullable
    public String getBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * 打开相机，结果通过 Callback 通知
     *
     * @param cameraId 相机ID
     * @param timeout  超时时间（毫秒），Camera1 同步打开不使用
     */
    public void openCamera(final String cameraId, long timeout) {
        // Opening is allowed only from IDLE. A call while OPENING or already open is logged and
        // dropped without any callback.
        if (state != State.IDLE) {
            CameraLog.e(TAG, "Failed to open camera in state " + state);
            return;
        }
        // Set before posting so that a closeCamera arriving before the post runs sees OPENING with
        // no camera and cancels by resetting to IDLE.
        state = State.OPENING;
        // 与设备线程上的打开一样异步完成：调用者先处理完当前事件（如关闭回调），再收到打开结果
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked because closeCamera may have cancelled meanwhile. If a cancel and a
                // reopen queue two posts, only the first finds OPENING; the second sees OPENED or
                // IDLE and does nothing.
                if (state == State.OPENING) {
                    doOpenCamera(cameraId);
                }
            }
        });
    }

    private void doOpenCamera(String cameraId) {
        try {
            // Integer.parseInt throws NumberFormatException, a RuntimeException, so a null or
            // non-numeric id takes the same failure path as a device error.
            int id = Integer.parseInt(cameraId);
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            cameraInfo = new CameraInfoImpl(cameraId, info);
            cameraInfo.update(camera.getParameters());
        } catch (RuntimeException e) {
            CameraLog.e(TAG, "Failed to open camera " + cameraId + ": " + e);
            // Camera.open may have succeeded before getCameraInfo or parameter reading failed, so
            // a half-opened camera is released here.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            cameraInfo = null;
            // Returning to IDLE lets openCamera be retried.
            state = State.IDLE;
            if (callback != null) {
                callback.onCameraOpenFailed(this, MTCamera.CameraError.OPEN_CAMERA_ERROR);
            }
            if (errorCallback != null) {
                errorCallback.onError(MTCamera.CameraError.OPEN_CAMERA_ERROR);
            }
            return;
        }
        state = State.OPENED;
        // Each lifecycle listener gets opened and then info-ready before the main callback hears
        // of success.
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onCameraOpened(this);
            listener.onCameraInfoReady(this, cameraInfo);
        }
        if (callback != null) {
            callback.onCameraOpenSuccess(this, cameraInfo);
        }
        notifyPreparedIfReady();
    }

    /**
     * 相机已打开且预览 surface 已设置时，通知可以开始预览（在主线程下一轮执行）
     */
    private void notifyPreparedIfReady() {
        // Both the open path and the surface setters call this, so prepared is signalled whichever
        // happens second. Setting a surface twice while OPENED queues two posts.
        if (state == State.OPENED && (surfaceTexture != null || surfaceHolder != null)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked at run time because a close or startPreview may have changed the
                    // state since posting. A later queued post is skipped once preview has
                    // started.
                    if (callback != null && canStartPreview()) {
                        callback.onCameraPrepared(StateCamera.this);
                    }
                }
            });
        }
    }

    public void closeCamera() {
        if (camera == null && state == State.OPENING) {
            // 打开尚未执行：取消
            state = State.IDLE;
            return;
        }
        // There is nothing to release, or a close is already running. Neither case sends a closed
        // event.
        if (camera == null || state == State.CLOSING) {
            return;
        }
        // Preview is stopped first so the stop-preview events fire before the close events.
        if (state == State.PREVIEWING) {
            stopPreview();
            // Rechecked because the after-stop callbacks run inside stopPreview and may already
            // have closed the camera.
            if (camera == null) {
                return;
            }
        }
        state = State.CLOSING;
        // Clears the frame hook before release, as stopPreview does.
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
        // The state is IDLE again before listeners run, so a listener may call openCamera from its
        // closed event.
        state = State.IDLE;
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onCameraClosed(this);
        }
        if (callback != null) {
            callback.onCameraClosed(this);
        }
    }

    public void cancelPendingActions() {
        // Drops every queued runnable, including a pending open. The state is not touched, so a
        // cancelled open stays OPENING until closeCamera resets it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Stored even with no camera so canStartPreview can see it. An IOException is only logged
        // and is not reported through any callback.
        this.surfaceTexture = surfaceTexture;
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                CameraLog.e(TAG, "Failed to set preview texture: " + e);
            }
        }
        notifyPreparedIfReady();
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        // Same handling as setPreviewTexture, for a SurfaceHolder target.
        this.surfaceHolder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                CameraLog.e(TAG, "Failed to set preview display: " + e);
            }
        }
        notifyPreparedIfReady();
    }

    @Override
    public void startPreview() {
        // Needs an open camera in OPENED with a stored surface. Otherwise the call is logged and
        // ignored, so calling it while already previewing does nothing.
        if (!canStartPreview()) {
            CameraLog.e(TAG, "Failed to start preview in state " + state);
            return;
        }
        if (callback != null) {
            callback.beforeCameraStartPreview(this);
        }
        // Hooked before startPreview so every frame from the first one on reaches deliverFrame.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                deliverFrame(data);
            }
        });
        camera.startPreview();
        // Set only after camera.startPreview returns. If that call throws a RuntimeException, the
        // state stays OPENED and the exception reaches the caller.
        state = State.PREVIEWING;
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onPreviewStarted(this);
        }
        if (callback != null) {
            callback.afterCameraStartPreview(this);
        }
    }

    @Override
    public void stopPreview() {
        // Silently ignored outside PREVIEWING.
        if (state != State.PREVIEWING || camera == null) {
            return;
        }
        // During the before-stop event isProcessing is true, and startPreview and autoFocus both
        // refuse to run.
        state = State.STOPPING_PREVIEW;
        if (callback != null) {
            callback.beforeCameraStopPreview(this);
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        state = State.OPENED;
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onPreviewStopped(this);
        }
        if (callback != null) {
            callback.afterCameraStopPreview(this);
        }
    }

    private void deliverFrame(byte[] data) {
        // Null data or missing info drops the frame for every receiver.
        if (data == null || cameraInfo == null) {
            return;
        }
        // The size comes from the cached info, reflecting the last open or Settings.apply rather
        // than the frame itself. With no size known, the main callback gets 0 by 0.
        MTCamera.PreviewSize size = cameraInfo.getCurrentPreviewSize();
        int width = size == null ? 0 : size.width;
        int height = size == null ? 0 : size.height;
        if (frameDelivery) {
            for (PreviewFrameCallback frameCallback : new ArrayList<>(frameCallbacks)) {
                frameCallback.onPreviewFrame(data);
            }
        }
        if (callback != null) {
            callback.onPreviewFrame(data, width, height);
        }
    }

    /**
     * 设置对焦/测光区域并对焦，区域为相机坐标（-1000~1000）
     */
    public boolean autoFocus(@Nullable Rect focusArea, @Nullable Rect meteringArea, @Nullable final AutoFocusCallback callback) {
        // Works only while previewing. Returning false tells the caller that nothing was applied
        // or started.
        if (camera == null || state != State.PREVIEWING) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Each area gets weight 1000, the top of the Camera.Area weight range. Areas are
            // skipped on devices reporting zero supported areas, and the focus mode is forced to
            // auto whenever a focus area is set.
            if (focusArea != null && parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(focusArea, 1000)));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (meteringArea != null && parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(meteringArea, 1000)));
            }
            camera.setParameters(parameters);
            // For a metering-only request the parameters are applied and no focus run starts, so
            // the AutoFocusCallback is never invoked even though true is returned.
            if (focusArea == null) {
                return true;
            }
            // Stops any focus run in progress before starting a new one.
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (callback != null) {
                        callback.onAutoFocus(success);
                    }
                }
            });
            return true;
        } catch (RuntimeException e) {
            CameraLog.e(TAG, "Failed to auto focus: " + e);
            return false;
        }
    }

    @Override
    public void release() {
        // Closes first, which fires the closed events, then drops queued runnables and frame
        // subscribers. Listeners and the Callback stay registered.
        closeCamera();
        handler.removeCallbacksAndMessages(null);
        frameCallbacks.clear();
    }

    @Override
    public void setRotation(int degree) {
        // Ignored with no camera. The value is not stored, so it must be set again after each
        // open.
        if (camera != null) {
            camera.setDisplayOrientation(degree);
        }
    }

    // ------------------------------------------------ state ------------------------------------------------

    public State getState() {
        return state;
    }

    public boolean isProcessing() {
        return state == State.OPENING || state == State.STOPPING_PREVIEW || state == State.CLOSING
                || state == State.CAPTURING;
    }

    public boolean canSetPreviewSurface() {
        return state == State.OPENED || state == State.IDLE;
    }

    public boolean canConfigAspectRatio() {
        // Requires info from an open plus OPENED or PREVIEWING.
        return cameraInfo != null && (state == State.OPENED || state == State.PREVIEWING);
    }

    public boolean canStartPreview() {
        return camera != null && state == State.OPENED && (surfaceTexture != null || surfaceHolder != null);
    }

    public boolean canSetSizes() {
        // Sizes may be set only while IDLE, before an open.
        return state == State.IDLE;
    }

    public boolean canSetFlashMode() {
        return state == State.OPENED || state == State.PREVIEWING;
    }

    public boolean canSetFocusMode() {
        return state == State.OPENED || state == State.PREVIEWING;
    }

    public boolean isReadyForCapture() {
        return state == State.PREVIEWING;
    }

    public boolean isFrontFacing() {
        return cameraInfo != null && cameraInfo.getFacing() == MTCamera.Facing.FRONT;
    }

    public boolean isBackFacing() {
        return cameraInfo != null && cameraInfo.getFacing() == MTCamera.Facing.BACK;
    }

    @Override
    public boolean isOpened() {
        // Counts the mid-transition STOPPING_PREVIEW and CAPTURING states as open, but not OPENING
        // or CLOSING.
        return camera != null && (state == State.OPENED || state == State.PREVIEWING
                || state == State.STOPPING_PREVIEW || state == State.CAPTURING);
    }

    @Override
    public boolean isStarted() {
        return isOpened();
    }

    @Override
    public boolean isPreviewing() {
        return state == State.PREVIEWING;
    }

    @Override
    public boolean isCapturing() {
        return state == State.CAPTURING;
    }

    @Override
    public boolean isReady() {
        return isReadyForCapture();
    }

    @Nullable
    @Override
    public String getCameraId() {
        return cameraInfo == null ? null : cameraInfo.getCameraId();
    }

    @Nullable
    @Override
    public String getCameraVersion() {
        return "Camera1";
    }

    @Override
    public void logEvent(String event, long time) {
        CameraLog.d(TAG, event + ": " + time);
    }

    @Override
    public void initCamera() {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    // ------------------------------------------------ callbacks ------------------------------------------------

    @Override
    public void addCaptureCallback(CaptureCallback callback) {
        // Null and duplicate registrations, judged by equals, are ignored.
        if (callback != null && !captureCallbacks.contains(callback)) {
            captureCallbacks.add(callback);
        }
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void addEventListener(EventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void setFrameCallback(PreviewFrameCallback callback) {
        // Turns frame delivery on even when the argument is null or already registered.
        if (callback != null && !frameCallbacks.contains(callback)) {
            frameCallbacks.add(callback);
        }
        frameDelivery = true;
    }

    @Override
    public boolean removeFrameCallback(PreviewFrameCallback callback) {
        // Removing the last subscriber leaves frameDelivery set; detachInternal clears it once the
        // list is empty.
        return frameCallbacks.remove(callback);
    }

    /**
     * 开始向预览回调分发帧
     */
    @Override
    public void attachInternal() {
        frameDelivery = true;
    }

    /**
     * 停止向预览回调分发帧（内部帧通道不受影响）
     */
    @Override
    public void detachInternal() {
        // Stays on while any frame subscriber remains, so detaching takes effect only after the
        // list is empty.
        frameDelivery = !frameCallbacks.isEmpty();
    }

    private final List<MTCamera.FaceData2> presetPreviewSizes = new ArrayList<>();
    private final List<MTCamera.FaceData2> presetPictureSizes = new ArrayList<>();

    @Override
    public void setSupportedSizes(List<MTCamera.FaceData2> sizes) {
        // Replaces the list rather than merging into it; null just clears it.
        presetPictureSizes.clear();
        if (sizes != null) {
            presetPictureSizes.addAll(sizes);
        }
    }

    @Override
    public void setPreviewAndPictureSizes(List<MTCamera.FaceData2> previewSizes, List<MTCamera.FaceData2> pictureSizes) {
        // Replaces the preview list, then the picture list through setSupportedSizes; null clears
        // either one.
        presetPreviewSizes.clear();
        if (previewSizes != null) {
            presetPreviewSizes.addAll(previewSizes);
        }
        setSupportedSizes(pictureSizes);
    }

    @Override
    public CameraSettings getCameraSettings() {
        // Clearing on every call drops values from an earlier chain that was never applied.
        // Callers share one object, so a chain should be applied before the next
        // getCameraSettings.
        settings.reset();
        return settings;
    }

    /**
     * 累积设置，apply 时一次写入 Camera.Parameters。null 值表示不修改。
     */
    private class Settings implements CameraSettings {
        private Integer exposure;
        private MTCamera.FlashMode flashMode;
        private MTCamera.FocusMode focusMode;
        private MTCamera.PictureSize pictureSize;
        private MTCamera.PreviewSize previewSize;
        private Integer zoom;
        /**
         * Applied only when it holds exactly two values, passed as min and max to
         * setPreviewFpsRange.
         */
        private int[] fpsRange;
        private Boolean faceDetection;

        void reset() {
            exposure = null;
            flashMode = null;
            focusMode = null;
            pictureSize = null;
            previewSize = null;
            zoom = null;
            fpsRange = null;
            faceDetection = null;
        }

        @Override
        public CameraSettings setExposure(int exposure) {
            this.exposure = exposure;
            return this;
        }

        @Override
        public CameraSettings setFlashMode(MTCamera.FlashMode flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        @Override
        public CameraSettings setFocusMode(MTCamera.FocusMode focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        @Override
        public CameraSettings setPictureSize(MTCamera.PictureSize pictureSize) {
            this.pictureSize = pictureSize;
            return this;
        }

        @Override
        public CameraSettings setPreviewSize(MTCamera.PreviewSize previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        @Override
        public CameraSettings setZoomLevel(int zoom) {
            this.zoom = zoom;
            return this;
        }

        @Override
        public CameraSettings setPreviewFpsRange(int[] range) {
            this.fpsRange = range;
            return this;
        }

        @Override
        public CameraSettings setFaceDetection(boolean enabled) {
            this.faceDetection = enabled;
            return this;
        }

        @Override
        public boolean apply() {
            // Returns false without an open camera. The pending values stay set until the next
            // getCameraSettings.
            if (camera == null || cameraInfo == null) {
                return false;
            }
            // Captured before the change so a size change can be detected after the info refresh.
            MTCamera.PreviewSize oldPreviewSize = cameraInfo.getCurrentPreviewSize();
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (exposure != null) {
                    parameters.setExposureCompensation(exposure);
                }
                if (flashMode != null) {
                    parameters.setFlashMode(CameraInfoImpl.toParameter(flashMode));
                }
                if (focusMode != null) {
                    parameters.setFocusMode(CameraInfoImpl.toParameter(focusMode));
                }
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                }
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                if (zoom != null && parameters.isZoomSupported()) {
                    // Clamped to 0..getMaxZoom, so 40 with a maximum of 30 becomes 30 and -5
                    // becomes 0. Skipped where zoom is unsupported.
                    parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
                }
                if (fpsRange != null && fpsRange.length == 2) {
                    parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                }
                // All values go in one setParameters call. One rejected value fails the whole
                // batch with a RuntimeException, apply returns false, and no change events are
                // sent.
                camera.setParameters(parameters);
                // Detection starts only for true, on a device that supports faces, while
                // previewing. False leaves detection as it was.
                if (faceDetection != null && faceDetection && parameters.getMaxNumDetectedFaces() > 0
                        && state == State.PREVIEWING) {
                    camera.startFaceDetection();
                }
                // Reloaded from the camera so getCurrentPreviewSize reflects what the device
                // accepted.
                cameraInfo.update(camera.getParameters());
            } catch (RuntimeException e) {
                CameraLog.e(TAG, "Failed to apply camera settings: " + e);
                return false;
            }
            // Mode events fire for each mode set in this batch, even when it equals the current
            // mode.
            for (LifecycleListener listener : lifecycleListeners) {
                if (flashMode != null) {
                    listener.onFlashModeChanged(flashMode);
                }
                if (focusMode != null) {
                    listener.onFocusModeChanged(focusMode);
                }
            }
            MTCamera.PreviewSize newPreviewSize = cameraInfo.getCurrentPreviewSize();
            // Fires only when the size changed by equals, e.g. 1280x720 to 1920x1080. Re-applying
            // the same size sends nothing.
            if (callback != null && newPreviewSize != null && !newPreviewSize.equals(oldPreviewSize)) {
                callback.onPreviewSizeChanged(newPreviewSize);
            }
            return true;
        }
    }
}
