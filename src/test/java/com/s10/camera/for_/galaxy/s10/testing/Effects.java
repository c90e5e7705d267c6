package com.s10.camera.for_.galaxy.s10.testing;

import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.ShadowMakeupDataHelper;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraPresenter;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the camera screen handed to its effect renderer stand-in.
 */
public final class Effects {

    private Effects() {
    }

    public static MakeupRealTimeRenderer renderer(SelfieCameraActivity activity) {
        return ((SelfieCameraPresenter) activity.getPresenter()).getProcessor().getCaptureService()
                .getArComponent().getMakeupRenderer();
    }

    /**
     * The app hands effects to the renderer in tasks run when the next preview frame is drawn:
     * feeds frames until the condition holds (fails after {@link Idle}'s deadline).
     */
    public static void untilDrawn(String what, final Callable<Boolean> condition) throws Exception {
        Idle.until(what, () -> {
            FedCamera.feed(1);
            return condition.call();
        });
    }

    /** Configuration path of the single effect of that type the renderer holds, or null. */
    public static String loaded(MakeupRealTimeRenderer renderer, MakeupRealTimeRenderer.O2CamEffectType type) {
        List<MakeupData> effects = renderer.getLoadedEffects(type);
        return effects == null || effects.size() != 1 ? null : ShadowMakeupDataHelper.pathOf(effects.get(0));
    }
}
