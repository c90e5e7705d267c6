/*
 * Keeps the current camera state for other components. As a camera-event listener, it records the
 * latest CameraInfo when the camera opens and around preview start. It also holds plain fields for
 * flash mode, aspect ratio, zoom, touch lock, busy or free state and frozen preview, which are
 * read and written through getters and setters. Before the preview starts, it publishes flash
 * support through ScreenUtils and records whether the front camera is open as the mirror flag. The
 * remaining event callbacks have empty bodies.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.support.annotation.NonNull;

import com.renvozo.library.camera.MTCamera;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegaterImpl;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;

import java.util.List;

/**
 * <h4>功能：</h4>
 * 相机状态管理
 */
public class CameraStateService implements CameraDelegaterImpl.CameraEventListener {

    public enum CameraStateEnum {
        FREE,//相机空闲
        BUSY//相机正在被占用
    }

    /**
     * 相机信息，打开相机和预览时更新
     */
    private MTCamera.CameraInfo cameraInfo;

    /**
     * 闪光灯模式
     */
    private CameraDelegater.FlashModeEnum flashMode = CameraDelegater.FlashModeEnum.OFF;

    /**
     * 相机状态
     */
    private CameraStateEnum cameraState = CameraStateEnum.FREE;

    /**
     * 是否触摸锁定
     */
    private boolean touchLocked = false;

    /**
     * 画幅
     */
    private CameraDelegater.AspectRatioEnum aspectRatio;
    /**
     * 是否冻住画面
     */
    private boolean previewFrozen = false;

    /**
     * 缩放比例
     */
    private int zoomLevel = 0;

    private int burstCount = 1;

    /**
     * 当前拍照模式
     */
    private String captureMode = "mode_take";

    private int frameCount = 0;

    /**
     * Defaults to true until the first onBeforeStartPreview replaces it with the real front-camera
     * state.
     */
    private boolean isPreviewMirrored = true;

    /**
     * Only the aspect ratio comes from the caller. Flash starts OFF, state starts FREE and zoom
     * starts at 0.
     */
    public CameraStateService(CameraDelegater.AspectRatioEnum aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public CameraStateEnum getCameraState() {
        return this.cameraState;
    }

    /**
     * Stored as given, with no range check applied here.
     */
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public void onAspectRatioChanged(MTCamera.AspectRatio aspectRatio) {
    }

    @Override
    public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        // cameraInfo stays null until the first open event, so callers of getCameraInfo must allow
        // for null.
        this.cameraInfo = info;
    }

    public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFlashMode(CameraDelegater.FlashModeEnum flashMode) {
        this.flashMode = flashMode;
    }

    public void setCameraState(CameraStateEnum cameraState) {
        this.cameraState = cameraState;
    }

    public void setPreviewFrozen(boolean previewFrozen) {
        this.previewFrozen = previewFrozen;
    }

    public CameraDelegater.AspectRatioEnum getAspectRatio() {
        return this.aspectRatio;
    }

    @Override
    public void onBeforeStartPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        this.cameraInfo = info;
        List<MTCamera.FlashMode> supportedFlashModes = info.getSupportedFlashModes();
        // Flash counts as supported only when the mode list is non-null and non-empty; for
        // example, an empty list gives false.
        boolean z = supportedFlashModes != null && supportedFlashModes.size() != 0;
        ScreenUtils.setFlashSupported(z);
        // The preview is treated as mirrored exactly when the front camera is the one open.
        this.isPreviewMirrored = camera.isFrontCameraOpened();
    }

    public void setTouchLocked(boolean touchLocked) {
        this.touchLocked = touchLocked;
    }

    public CameraDelegater.FlashModeEnum getFlashMode() {
        return this.flashMode;
    }

    @Override
    public void onAfterStartPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        // Refreshed again after the preview starts, so getCameraInfo returns the info passed to
        // the most recent of the open, before-start and after-start events.
        this.cameraInfo = info;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    @Override
    public void onAfterSwitchCamera(MTCamera camera, MTCamera.CameraInfo info) {
    }

    public MTCamera.CameraInfo getCameraInfo() {
        return this.cameraInfo;
    }

    @Override
    public void onBeforeStopPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
    }

    @Override
    public void onAfterStopPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
    }

    public boolean isTouchLocked() {
        return this.touchLocked;
    }

    public boolean isPreviewMirrored() {
        return this.isPreviewMirrored;
    }
}
