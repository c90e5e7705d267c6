/*
 * Re-applies the makeup layer of the selected oxygen suit to the take-mode helper. reload first
 * clears all makeup alpha and selection in MakeupModel. If a suit with native data is selected, it
 * then resets the suit's makeup alpha, hands the suit to MakeupModel, and pushes the suit's makeup
 * items to the helper for a refresh. The helper is resolved lazily from the base presenter and
 * cached.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.effect;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.ReloadContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class MakeupPresenter extends ReloadContract.ReloadPresenter {

    // ================================================================================
    // 属性
    // ================================================================================
    private TakeModeHelper helper;

    // ================================================================================
    // 方法
    // ================================================================================
    @Override
    public void reload() {
        // This check comes first, so MakeupModel is not cleared when no take-mode helper exists.
        if (getHelper() == null) return;

        // 清除所有 makeup 效果
        MakeupModel.getInstance().resetAlpha();
        MakeupModel.getInstance().resetSelect();

        OxygenSuitBean suitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getMakeupType());
        // These early returns follow the model reset, so when no suit is selected the makeup model
        // ends up cleared and the helper is not refreshed.
        if (suitBean == null) return;
        if (suitBean.getNativeOxygenSuitBean() == null) return;

        // The suit's makeup alpha is reset before MakeupModel receives the suit, so the model
        // works from the reset values.
        suitBean.resetMakeupAlpha();
        MakeupModel.getInstance().onUserChangeOxygenSuit(suitBean);

        List<OxygenSuitItemBean> itemBeans = suitBean.getNativeOxygenSuitBean().getMakeup();
        OxygenSuitItemBean[] itemBeanArr;
        if (itemBeans == null || itemBeans.isEmpty()) {
            // An absent or empty list still refreshes the helper with no items, so the previous
            // suit's makeup is not kept.
            itemBeanArr = new OxygenSuitItemBean[0];
        } else {
            itemBeanArr = itemBeans.toArray(new OxygenSuitItemBean[0]);
        }

        getHelper().updateMakeupItemsAndRefresh(true, itemBeanArr);
    }

    // ================================================================================
    // Helper
    // ================================================================================
    @Nullable
    private TakeModeHelper getHelper() {
        // A lookup that returns null is not cached, so a later call tries again once a
        // TakeModeHelper is current.
        if (helper != null) return helper;

        if (getBasePresenter() == null
                || getBasePresenter().getHelper() == null) return null;

        BaseModeHelper baseModeHelper = getBasePresenter().getHelper().getCurrentHelper();
        if (!(baseModeHelper instanceof TakeModeHelper)) return null;

        helper = (TakeModeHelper) baseModeHelper;
        return helper;
    }

    /**
     * Overridable, so a subclass can choose which suit type the lookup uses.
     */
    protected OxygenSuitModelProxy.TypeEnum getMakeupType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
