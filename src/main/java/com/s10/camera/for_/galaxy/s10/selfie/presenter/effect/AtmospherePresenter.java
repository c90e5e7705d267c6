/*
 * Loads the atmosphere layer of the currently selected oxygen suit into the take-mode helper when
 * the panel opens. loadPanel first resolves the helper and then reads the selected suit from
 * OxygenSuitModelProxy. It resets the suit's atmosphere alpha, hands the suit to
 * AtmosphereModelProxy, and pushes the suit's atmosphere items to the helper. The helper is looked
 * up lazily and cached in a field. The selfie type enums come from overridable methods, so a
 * subclass can target another type.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.effect;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PanelContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class AtmospherePresenter extends PanelContract.PanelPresenter {

    // ================================================================================
    // 属性
    // ================================================================================
    private TakeModeHelper helper;

    // ================================================================================
    // 方法
    // ================================================================================
    @Override
    public void loadPanel() {
        // Without a take-mode helper nothing is applied, and the suit and the model proxy are left
        // untouched as well.
        if (getHelper() == null) return;

        OxygenSuitBean suitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
        if (suitBean == null) return;
        if (suitBean.getNativeOxygenSuitBean() == null) return;

        // The alpha is reset before AtmosphereModelProxy receives the suit, so the model sees the
        // suit after the reset.
        suitBean.resetAtmosphereAlpha();

        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(suitBean, getAtmosphereType());

        List<OxygenSuitItemBean> itemBeans = suitBean.getNativeOxygenSuitBean().getAtmosphere();
        OxygenSuitItemBean[] itemBeanArr;
        // A missing or empty atmosphere list reaches the helper as null, not as an empty array.
        if (itemBeans == null || itemBeans.isEmpty()) {
            itemBeanArr = null;
        } else {
            itemBeanArr = itemBeans.toArray(new OxygenSuitItemBean[0]);
        }

        getHelper().applyAtmosphereItems(true, itemBeanArr);
    }

    // ================================================================================
    // Helper
    // ================================================================================
    @Nullable
    protected TakeModeHelper getHelper() {
        // The helper is cached only after a successful lookup. A lookup that returns null is not
        // stored, so a later call tries again.
        if (helper != null) return helper;

        if (getBasePresenter() == null
                || getBasePresenter().getHelper() == null) return null;

        BaseModeHelper baseModeHelper = getBasePresenter().getHelper().getCurrentHelper();
        if (!(baseModeHelper instanceof TakeModeHelper)) return null;

        helper = (TakeModeHelper) baseModeHelper;
        return helper;
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
