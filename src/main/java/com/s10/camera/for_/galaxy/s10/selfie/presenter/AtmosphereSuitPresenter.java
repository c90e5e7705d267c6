/*
 * Forwards atmosphere-suit choices from the view to the current take-mode helper and the shared
 * model singletons. Choosing a sub-item records it in OxygenSuitModelProxy and then has the helper
 * apply it. applySuit works from the selected oxygen suit instead: it resets the suit's atmosphere
 * alpha, hands it to AtmosphereModelProxy and pushes its atmosphere items to the helper. The
 * helper is looked up lazily from the base presenter and cached, and both model types default to
 * selfie so subclasses can pick another slot.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.AtmosphereSuitContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class AtmosphereSuitPresenter extends AtmosphereSuitContract.AtmospherePresenter {

    // region Variables
    private TakeModeHelper modeHelper;
    //endregion

    //region Gets
    @Nullable
    private TakeModeHelper getModeHelper() {
        // Once cached, this helper is returned even if the base presenter later switches its
        // current helper.
        if (modeHelper != null) {
            return modeHelper;
        }

        if (getBasePresenter() == null || getBasePresenter().getHelper() == null) {
            return null;
        }

        BaseModeHelper baseModeHelper = getBasePresenter().getHelper().getCurrentHelper();
        // Any other helper type returns null without caching, so a later call looks again.
        if (baseModeHelper instanceof TakeModeHelper) {
            modeHelper = (TakeModeHelper) baseModeHelper;
            return modeHelper;
        }

        return null;
    }
    /**
     * 当前的氛围类型，子类可重写
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }
    /**
     * 当前的氧气面罩类型，子类可重写
     */
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    //endregion

    @Override
    public void setSuit(AtmosphereSuitItemBean suit) {
        // Without a take-mode helper even the model is left unchanged, so model and preview are
        // never updated separately.
        if (getModeHelper() == null) {
            return;
        }

        // 更新模型数据
        OxygenSuitModelProxy.getInstance().onUserChangeSubItem(suit, getOxygenSuitType());

        // 更新同步
        getModeHelper().applyAtmosphereSuit(suit);
    }

    @Override
    public boolean isSelected() {
        AtmospherePackageBean bean = AtmosphereModelProxy.getInstance().getOpenFolderBean(getAtmosphereType());
        // A suit counts as selected whenever a folder is open for the current atmosphere type,
        // whichever sub-item inside it is chosen.
        return bean != null;
    }

    @Override
    public AtmosphereSuitItemBean getSuit() {
        AtmospherePackageBean bean = AtmosphereModelProxy.getInstance().getOpenFolderBean(getAtmosphereType());
        if (bean == null) {
            return null;
        }
        return bean.getSelectSubItemBean();
    }

    @Override
    public void applySuit() {
        if (getModeHelper() == null) {
            return;
        }

        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
        // A selected suit without native data has no atmosphere list, so nothing is reset or
        // applied.
        if (bean == null || bean.getNativeOxygenSuitBean() == null) {
            return;
        }
        // The reset happens before the model is notified, so AtmosphereModelProxy receives the
        // bean with its atmosphere alpha already reset.
        bean.resetAtmosphereAlpha();
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(bean, getAtmosphereType());

        List<OxygenSuitItemBean> atmosphere = bean.getNativeOxygenSuitBean().getAtmosphere();
        OxygenSuitItemBean[] atmosphereSuits = null;
        // A missing or empty list becomes a null array rather than a zero-length one, and the
        // helper is still called with true in both cases.
        if (atmosphere != null && !atmosphere.isEmpty()) {
            atmosphereSuits = atmosphere.toArray(
                    new OxygenSuitItemBean[0]);
        }
        getModeHelper().applyAtmosphereItems(true, atmosphereSuits);
    }
}
