/*
 * Owns the mode helpers keyed by mode and returns the one for the current mode, which is MODE_TAKE
 * from construction and is never reassigned here. Only a TakeModeHelper is created, built on the
 * given camera controller.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper;

import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;

import java.util.HashMap;
import java.util.Map;

public class ModeHelperManager {
    private BaseModeHelper.ModeEnum currentMode;
    private Map<BaseModeHelper.ModeEnum, BaseModeHelper> helpers;

    public ModeHelperManager(CameraController dataProvider) {
        currentMode = BaseModeHelper.ModeEnum.MODE_TAKE;
        helpers = new HashMap<>(2);
        TakeModeHelper takeHelper = new TakeModeHelper(dataProvider);
        helpers.put(BaseModeHelper.ModeEnum.MODE_TAKE, takeHelper);
    }

    public BaseModeHelper getCurrentHelper() {
        if (helpers == null) {
            return null;
        }
        return helpers.get(currentMode);
    }

    /**
     * Pushes the same presenter to every helper; each keeps it only through a weak reference.
     */
    public void setCallback(SelfieCameraContract.SelfieCameraPresenter2 selfieCameraPresenter) {
        for (Map.Entry<BaseModeHelper.ModeEnum, BaseModeHelper> entry : helpers.entrySet()) {
            entry.getValue().setViewCallback(selfieCameraPresenter);
        }
    }
}
