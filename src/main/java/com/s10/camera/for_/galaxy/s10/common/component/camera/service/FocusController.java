/*
 * Builds an MTCameraFocusManager from the selfie focus width and height dimension resources, with
 * FOCUS_ONLY paired with z and FOCUS_AND_METERING paired with true. On devices where
 * DeviceUtils.shouldDisableMetering returns true, METERING_ONLY is then set to false.
 * setFocusEnabled forwards its flag to the manager when one exists.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.s10.camera.for_.galaxy.s10.camera.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.DeviceUtils;

public class FocusController {
    private MTCameraFocusManager focusManager;

    public FocusController(int i, boolean z) {
        int dimensionPixelOffset = BaseApplication.a().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_width);
        int dimensionPixelOffset2 = BaseApplication.a().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_height);
        this.focusManager = new MTCameraFocusManager.a_2(dimensionPixelOffset, dimensionPixelOffset2).a(i)
                .a(MTCameraFocusManager.Action.FOCUS_ONLY, z).b(MTCameraFocusManager.Action.FOCUS_AND_METERING, true)
                .a();
        // Runs after build, so it changes the built manager rather than the builder.
        if (DeviceUtils.shouldDisableMetering()) {
            this.focusManager.a(MTCameraFocusManager.Action.METERING_ONLY, false);
        }
    }

    public MTCameraFocusManager getFocusManager() {
        return this.focusManager;
    }

    public void setFocusEnabled(boolean z) {
        if (this.focusManager != null) {
            this.focusManager.e(z);
        }
    }
}
