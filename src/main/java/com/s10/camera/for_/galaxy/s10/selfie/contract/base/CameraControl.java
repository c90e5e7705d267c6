package com.s10.camera.for_.galaxy.s10.selfie.contract.base;

import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;

/**
 * Controls for capture, camera switch, aspect ratio and flash.
 */
public interface CameraControl {
    void capture(int what);

    void toggleCamera();

    void changeAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio);

    boolean toggleFlash();
}
