/*
 * Wraps one AR component: it sets the detection flags at construction, forwards listener and
 * effect setters to the component, and delays turning AR on until a device-support check has
 * finished. The constructor registers this object with SkeletonModelHelper, and that helper's
 * onSupportResult callback runs any stored action once. If setArActive(true) is called while
 * CameraSupportChecker is still unchecked, a Runnable is stored that calls setArActive(true)
 * again. That retry then reads the checker's result after the callback has arrived.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import com.renvozo.library.camera.component.ar.AugmentedRealityComponent;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.common.component.camera.skeleton.SkeletonModelHelper;
import com.s10.camera.for_.galaxy.s10.gl.support.SegmentSupport;

/**
 * <h4>功能：</h4>
 * ar相关功能对应的组件
 */
public class ArComponentService implements SkeletonModelHelper.SupportCallback {

    private AugmentedRealityComponent arComponent;
    /**
     * Holds at most one deferred call. A newer deferred request replaces an older one, and
     * onSupportResult clears it after running it.
     */
    private Runnable pendingAction;
    private boolean arReady = true;

    public ArComponentService(boolean segmentEnabled, boolean humanActionEnabled) {
        arComponent = new AugmentedRealityComponent();
        arComponent.setFaceDetectEnabled(true);
        // Segmentation is on only when the caller asks for it and SegmentSupport reports support;
        // for example, requested true with support false leaves it off.
        arComponent.setSegmentEnabled(segmentEnabled && SegmentSupport.isSegmentSupported());
        arComponent.setHumanActionEnabled(humanActionEnabled);
        arComponent.setBodyDetectEnabled(true);
        arComponent.setArEnabled(true);
        // Registers only after the component is fully configured, and the support result comes
        // back through onSupportResult.
        SkeletonModelHelper.getInstance().requestSupport(this);
    }

    public AugmentedRealityComponent getArComponent() {
        return arComponent;
    }

    public void setArStateListener(AugmentedRealityComponent.ArReadyWorkerListener arReadyWorkerListener) {
        if (arComponent == null) return;
        arComponent.setWorkerArReadyListener(arReadyWorkerListener);
    }

    public void setArDataListener(AugmentedRealityComponent.ArReadyMainListener arReadyMainListener) {
        if (arComponent == null) return;
        arComponent.setMainArReadyListener(arReadyMainListener);
    }

    public void setArResultListener(AugmentedRealityComponent.EffectTriggerListener effectTriggerListener) {
        if (arComponent == null) return;
        arComponent.setEffectTriggerListener(effectTriggerListener);
    }

    public void setArErrorListener(AugmentedRealityComponent.InputInfoWorkerListener inputInfoWorkerListener) {
        if (arComponent == null) return;
        arComponent.setInputInfoWorkerListener(inputInfoWorkerListener);
    }

    public void setFaceLiftLevel(MakeupRealTimeRenderer.FaceLiftType faceLiftType, float level) {
        if (arComponent == null) return;
        arComponent.setFaceLift(faceLiftType, level);
    }

    public void setArEffect(String arEffect, String arMaterialPath) {
        if (arComponent == null) return;
        // The component receives the material path first and the effect second, which is the
        // reverse of this method's parameter order.
        arComponent.setInputInfo(arMaterialPath, arEffect);
    }

    @Override
    public void onSupportResult(boolean isSupported) {
        // The stored action reads CameraSupportChecker again itself and does not use the
        // isSupported argument.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Turning AR off takes effect at once. Turning it on depends on whether the support check has
     * produced a result yet.
     */
    public void setArActive(boolean isActive) {
        if (arComponent == null) return;
        if (!isActive) {
            arComponent.setArEnabled(false);
        } else if (CameraSupportChecker.isUnchecked()) {
            // 检测结果未出时，等回调后再设置
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    setArActive(true);
                }
            };
        } else {
            // AR ends up enabled only if the finished check reports support; an unsupported device
            // leaves it disabled even though AR was requested.
            arComponent.setArEnabled(CameraSupportChecker.isSupported());
        }
    }

}
