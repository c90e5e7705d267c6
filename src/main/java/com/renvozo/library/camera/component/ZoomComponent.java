/*
 * Turns pinch-scale gestures into whole camera zoom levels. onScaleBegin accepts or refuses a
 * gesture, onScale multiplies each scale step into zoomScale and only applies a new level once the
 * product has moved far enough from 1, and onScaleEnd closes the gesture. zoomScale is reset after
 * every applied level and whenever preview starts. The optional listener hears start, each
 * successful change and end.
 */
package com.renvozo.library.camera.component;

import android.support.annotation.NonNull;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.MTCamera;

/**
 * Zoom功能组件
 */

public class ZoomComponent extends CameraComponent {

    /**
     * 当前zoom的缩放因子,在zoom过程中会使用此系数进行缩放,变化超过阈值后重置
     */
    private float zoomScale = 1;
    private ZoomListener listener;
    private boolean enabled = true;
    private boolean mirrorOnFront;


    public ZoomComponent() {
        this(null, false);
    }

    public ZoomComponent(ZoomListener zoomListener) {
        this(zoomListener, false);
    }

    public ZoomComponent(ZoomListener zoomListener, boolean mirrorOnFront) {
        this.listener = zoomListener;
        this.mirrorOnFront = mirrorOnFront;
    }

    @Override
    public void onScale(float deltaZoom) {
        final MTCamera mtCamera = getCamera();
        final MTCamera.CameraInfo cameraInfo = getCameraInfo();

        // Example with maxZoom 30, current zoom 10: minOffset is about 0.033, and two steps of
        // 1.02 give zoomScale 1.0404. The offset 0.0404 passes the threshold, so the level is
        // (int)(10 + 30 * 0.0404) = 11 and zoomScale goes back to 1.
        if (cameraInfo != null && cameraInfo.isZoomSupported()) {
            final int maxZoom = cameraInfo.getMaxZoom();
            final int currentZoom = cameraInfo.getZoom();
            final float minOffset = 1.f / cameraInfo.getMaxZoom();
            zoomScale *= deltaZoom;

            // 变化超过阈值才进行设置
            float offsetZoom = zoomScale - 1f;
            if (Math.abs(offsetZoom) > minOffset) {
                zoomScale = 1f;
                int zoomLevel = (int) (currentZoom + maxZoom * offsetZoom);
                // Keeps the level inside 0..maxZoom, since a large pinch can push the sum outside
                // that range.
                zoomLevel = Math.max(0, Math.min(maxZoom, zoomLevel));
                // The listener is told only when the camera reports that the zoom was set.
                if (mtCamera.setZoom(zoomLevel) && listener != null) {
                    listener.onZoomChanged(zoomLevel);
                }
            }
        }
    }

    @Override
    protected void onPreviewStarted(@NonNull MTCamera mtCamera) {
        super.onPreviewStarted(mtCamera);
        zoomScale = 1.f;
    }

    @Override
    public boolean onScaleBegin() {
        final MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (!isEnabled() || cameraInfo == null || !cameraInfo.isZoomSupported()) {
            return false;
        }
        // Gestures on the front camera are refused unless mirrorOnFront was passed to the
        // constructor.
        if (cameraInfo.getFacing() == MTCamera.Facing.FRONT && !mirrorOnFront) {
            return false;
        }
        if (listener != null) {
            listener.onZoomStart();
        }
        return true;
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
        if (listener != null) {
            listener.onZoomEnd();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public interface ZoomListener {
        /**
         * 开始zoom
         */
        void onZoomStart();

        /**
         * zoom成功
         *
         * @param currentZoom 当前zoom的等级
         */
        void onZoomChanged(int currentZoom);

        /**
         * 结束zoom
         */
        void onZoomEnd();
    }

}
