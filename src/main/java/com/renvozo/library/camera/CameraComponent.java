/*
 * Base for camera add-ons: CameraImplBase binds each component to the camera, its host and the
 * shared list of all components, then calls the empty lifecycle, camera, layout, frame and gesture
 * hooks that subclasses override. getComponent searches that shared list, so one component can
 * find another by type. The accessors give null, or 0 for rotation, until bind or setCameraLayout
 * has run.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import java.util.List;

/**
 * 相机组件基类：随相机生命周期与相机事件回调，组件之间可通过 getComponent 互相查找。
 */
public abstract class CameraComponent {
    private CameraImplBase camera;
    private CameraContext cameraContext;
    private List<CameraComponent> components;
    private MTCameraLayout cameraLayout;

    /**
     * Called from CameraImplBase.attach with the camera's own list, not a copy, so getComponent
     * sees every component that attach added.
     */
    void bind(CameraImplBase camera, CameraContext cameraContext, List<CameraComponent> components) {
        this.camera = camera;
        this.cameraContext = cameraContext;
        this.components = components;
    }

    /**
     * Set in dispatchViewCreated just before onViewCreated; stays null earlier, and also when the
     * layout id is not found.
     */
    void setCameraLayout(MTCameraLayout cameraLayout) {
        this.cameraLayout = cameraLayout;
    }

    public MTCamera getCamera() {
        return camera;
    }

    @Nullable
    public MTCamera.CameraInfo getCameraInfo() {
        return camera == null ? null : camera.getCameraInfo();
    }

    public CameraContext getCameraContext() {
        return cameraContext;
    }

    @Nullable
    public Context getContext() {
        return cameraContext == null ? null : cameraContext.getContext();
    }

    @Nullable
    public MTCameraLayout getCameraLayout() {
        return cameraLayout;
    }

    /**
     * 设备方向（0/90/180/270）
     */
    public int getDeviceOrientation() {
        // Reads the rotation CameraImplBase last stored from onActivityOrientationChanged or
        // dispatchDisplayRotationChanged; gives 0 before bind.
        return camera == null ? 0 : camera.getDisplayRotation();
    }

    public int getDisplayRotation() {
        return getDeviceOrientation();
    }

    /**
     * Returns the first component in list order that is an instance of clazz; that can be the
     * caller itself or a subclass. Gives null before bind or when nothing matches.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> clazz) {
        if (components == null) {
            return null;
        }
        for (CameraComponent component : components) {
            if (clazz.isInstance(component)) {
                return (T) component;
            }
        }
        return null;
    }

    protected void onCreate(@NonNull CameraContext context, @Nullable Bundle savedInstanceState) {
    }

    protected void onViewCreated(@NonNull CameraContext context, @NonNull MTCameraLayout layout, @Nullable Bundle savedInstanceState) {
    }

    protected void onStart(@NonNull CameraContext context) {
    }

    protected void onResume(@NonNull CameraContext context) {
    }

    protected void onPause(@NonNull CameraContext context) {
    }

    protected void onStop(@NonNull CameraContext context) {
    }

    protected void onDestroy(@NonNull CameraContext context) {
    }

    protected void onSaveInstanceState(@NonNull CameraContext context, @NonNull Bundle outState) {
    }

    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
    }

    protected void onCameraClosed(@NonNull MTCamera camera) {
    }

    protected void onPreviewStarted(@NonNull MTCamera camera) {
    }

    protected void onCameraSwitched(@NonNull MTCamera camera) {
    }

    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio ratio) {
    }

    protected void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize size) {
    }

    /**
     * @param displayRect 预览显示区域
     * @param surfaceRect 预览画面区域
     */
    protected void onDisplayRectChanged(@NonNull Rect displayRect, @NonNull Rect surfaceRect) {
    }

    /**
     * CameraImplBase passes its surface rect as previewRect and its display rect as surfaceRect,
     * in the same call as onDisplayRectChanged.
     */
    protected void onPreviewRectChanged(@NonNull Rect previewRect, @NonNull Rect surfaceRect) {
    }

    /**
     * Receives the display rect as validRect and the surface rect as viewportRect.
     */
    protected void onValidRectChanged(@NonNull Rect validRect, @NonNull Rect viewportRect) {
    }

    protected void onDisplayRotationChanged(int displayRotation) {
    }

    protected void onStateChanged(int state) {
    }

    /**
     * 相机预览帧（NV21）
     */
    protected void onPreviewFrame(byte[] data, int width, int height) {
    }

    /**
     * Every component gets every touch event and the results are ORed, so returning true here does
     * not keep the event from later components.
     */
    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    protected void onTap(MotionEvent down, MotionEvent up) {
    }

    /**
     * The results of all components are ORed; onScale and onScaleEnd follow only once at least one
     * component returns true.
     */
    public boolean onScaleBegin() {
        return false;
    }

    public void onScale(float scaleFactor) {
    }

    public void onScaleEnd() {
    }
}
