/*
 * Owns one ArInfoComponent built with the given listener and forwards filter binding and preview
 * readiness to it. The null checks make each forwarding call do nothing when no component exists.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.common.component.camera.render.ArInfoComponent;

/**
 * <h4>功能：</h4>
 * 摄像头相关组件
 */
public class CameraComponentService {
    private ArInfoComponent cameraComponent;

    public CameraComponentService(ArInfoComponent.ArListener arListener) {
        cameraComponent = new ArInfoComponent(arListener);
    }

    public ArInfoComponent getCameraComponent() {
        return cameraComponent;
    }

    public void openCamera(@Nullable ArComponentService arComponentService, @Nullable String[] feature) {
        if (cameraComponent == null) return;
        // Both arguments may be null, as annotated, and are passed to bindFilters unchanged.
        cameraComponent.bindFilters(arComponentService, feature);
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        if (cameraComponent == null) {
            return;
        }
        cameraComponent.setReady(previewEnabled);
    }
}
