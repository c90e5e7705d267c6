/*
 * Backs a toggle panel. The enabled flag is persisted through SelfieUtil and reported as the
 * locked state. The index is forwarded to the take-mode helper as a body-slim level. Activity is
 * read from the camera controller's delegater. The flag is loaded once in the constructor and
 * written back only when it changes.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.effect;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.ToggleContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieUtil;

public class TogglePresenter extends ToggleContract.TogglePresenter {

    // ================================================================================
    // 属性
    // ================================================================================
    private TakeModeHelper helper;
    /**
     * Mirrors the stored toggle state; isLocked returns it directly.
     */
    private boolean enabled;

    // ================================================================================
    // 方法
    // ================================================================================
    public TogglePresenter() {
        super();
        // The stored state is read only here; later calls use this field and do not read
        // SelfieUtil again.
        enabled = SelfieUtil.getToggleState();
    }

    // ================================================================================
    // Helper
    // ================================================================================
    @Nullable
    private TakeModeHelper getHelper() {
        if (helper != null) return helper;

        if (getBasePresenter() == null
                || getBasePresenter().getHelper() == null) return null;

        BaseModeHelper baseModeHelper = getBasePresenter().getHelper().getCurrentHelper();
        if (!(baseModeHelper instanceof TakeModeHelper)) return null;

        helper = (TakeModeHelper) baseModeHelper;
        return helper;
    }

    @Override
    public void setIndex(int index) {
        // The index is dropped when no take-mode helper is available.
        if (getHelper() == null) return;
        getHelper().setBodySlimLevel(index);
    }

    @Override
    public void setEnabled(boolean e) {
        // The write is skipped when the value is unchanged, so repeated calls with the same flag
        // do not touch storage.
        if (enabled == e) return;
        enabled = e;
        SelfieUtil.setToggleState(e);
    }

    @Override
    public boolean isActive() {
        // A missing base presenter, controller or delegater counts as inactive.
        if(getBasePresenter() == null || getBasePresenter().getCameraController() == null){
            return false;
        }

        CameraController controller = getBasePresenter().getCameraController();
        if (controller.getDelegater() == null) return false;

        return controller.getDelegater().isActive();
    }

    @Override
    public boolean isLocked() {
        return enabled;
    }
}
