/*
 * Shows or hides a toggle from the skeleton support check: toggle requests the check, and
 * onSupportResult passes the answer to the view if it is still attached. isToggled reports instead
 * whether the camera delegate supports flash, and returns false when the base presenter, processor
 * or delegater is missing.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.support.annotation.UiThread;

import com.s10.camera.for_.galaxy.s10.common.component.camera.skeleton.SkeletonModelHelper;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ToggleContract;

public class SelfieCameraStatePresenter extends ToggleContract.TogglePresenter
        implements SkeletonModelHelper.SupportCallback {

    // region Callback Methods
    @UiThread
    @Override
    public void onSupportResult(boolean supported) {
        // A result that arrives after the view detaches is dropped.
        if (!isViewAttached()) {
            return;
        }
        getView().showToggle(supported);
    }
    // endregion

    // region Implements of TogglePresenter
    @Override
    public boolean isToggled() {
        if (getBasePresenter() == null
                || getBasePresenter().getProcessor() == null) {
            return false;
        }
        CameraController delegate = getBasePresenter().getProcessor();
        if (delegate.getDelegater() == null) {
            return false;
        }
        return delegate.getDelegater().isFlashSupported();
    }

    @Override
    public void toggle() {
        // 请求支持检测，结果在 onSupportResult 中处理
        SkeletonModelHelper.
                getInstance().requestSupport(this);
    }
    // endregion
}
