package com.s10.camera.for_.galaxy.s10.selfie.contract.base;

import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;

/**
 * Controls for camera id, aspect ratio and reset, plus a query for flash state.
 */
public interface CameraControl {
    void setCameraId(int id);

    void reset();

    void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio);

    boolean isFlashOn();
}
