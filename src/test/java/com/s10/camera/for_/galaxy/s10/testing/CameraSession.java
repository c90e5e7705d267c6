package com.s10.camera.for_.galaxy.s10.testing;

import com.s10.camera.for_.galaxy.s10.common.utils.AnalyticsHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieLauncher;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

/**
 * The camera's launch data (SelfieLauncher and the suit, makeup, atmosphere and face-part models)
 * lives in process-wide singletons that outlive a test; end() drops them as the camera screen's
 * exit does, so the next launch loads them again from the current preferences.
 */
public final class CameraSession {

    private CameraSession() {
    }

    public static void end() {
        SelfieLauncher.reset();
        AtmosphereModelProxy.getInstance().destroy2();
        FacePartModelProxy.getInstance().destroyModel(FacePartModelProxy.TypeEnum.TYPE_SELFIE);
        MakeupModel.getInstance().destroy();
        OxygenSuitModelProxy.getInstance().release();
        AnalyticsHelper.resetInitialized();
    }
}
