/*
 * Owns a BodyPoseComponent that reports to a caller-supplied FlagCondition, and loads the skeleton
 * model into it lazily. The constructor registers the listener and asks SkeletonModelHelper for
 * support. The first positive frame count, or a capture state that passes the check, requests the
 * model, and onModelReady hands the three paths to the component. The started flag limits the
 * request to one trigger, and notifyListener sets the flag that the listener returns from
 * isActive.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import com.renvozo.library.camera.component.bodypose.BodyPoseComponent;
import com.s10.camera.for_.galaxy.s10.common.component.camera.skeleton.SkeletonModelHelper;

public class CameraStateController implements SkeletonModelHelper.ModelPathsCallback, SkeletonModelHelper.SupportCallback {
    private BodyPoseComponent previewCallbacks = new BodyPoseComponent();
    private FlagCondition listener;
    private boolean started;

    /**
     * isActive() reports the flag set through notifyListener. It is false until then.
     */
    public abstract static class FlagCondition implements BodyPoseComponent.BodyPoseListener {
        public boolean enabled;

        public void setEnabled(boolean z) {
            this.enabled = z;
        }

        @Override
        public boolean isActive() {
            return this.enabled;
        }
    }

    public CameraStateController(FlagCondition flagCondition) {
        this.listener = flagCondition;
        this.previewCallbacks.addListener(flagCondition);
        SkeletonModelHelper.getInstance().requestSupport(this);
    }

    public BodyPoseComponent getPreviewCallbacks() {
        return this.previewCallbacks;
    }

    public void onPreviewFrameCount(int i) {
        if (!this.started) {
            // A count of 0 or less leaves started false, so a later frame can still trigger the
            // request.
            if (i > 0) {
                this.started = true;
                SkeletonModelHelper.getInstance().requestModel(this);
            }
        }
    }

    @Override
    public void onSupportResult(boolean z) {
    }

    @Override
    public void onModelReady(String str, String str2, String str3) {
        if (this.previewCallbacks != null) {
            this.started = true;
            this.previewCallbacks.setModel(str, str2, str3);
        }
    }

    public void onCaptureState(boolean z, int i, boolean z2) {
        if (!this.started) {
            // Skips when z is true, or when i is 0 or less and z2 is false: (false, 0, true)
            // requests the model, while (true, 5, true) does not.
            if (z || (i <= 0 && !z2)) {
                return;
            }
            this.started = true;
            SkeletonModelHelper.getInstance().requestModel(this);
        }
    }

    public void notifyListener(boolean z) {
        if (this.listener != null) {
            this.listener.setEnabled(z);
        }
    }
}
