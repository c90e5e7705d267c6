/*
 * Applies makeup suits to the take-mode helper and reports the current suit selection from
 * MakeupModel. setSuit records the user's choice in OxygenSuitModelProxy and then applies that
 * suit bean directly. applySuit instead takes the proxy's selected suit, resets its makeup alpha,
 * hands it to MakeupModel and pushes its makeup items to the helper with a refresh. Every change
 * needs a TakeModeHelper to be current.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.MakeupPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.MakeupContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class MakeupSuitPresenter extends MakeupContract.MakeupPresenter {

    private TakeModeHelper modeHelper;

    /**
     * Caches the current helper once it is a TakeModeHelper; returns null when none is available,
     * and each public method then does nothing.
     */
    @Nullable
    private TakeModeHelper getModeHelper() {
        if (modeHelper != null) {
            return modeHelper;
        }

        if (getBasePresenter() != null && getBasePresenter().getHelper() != null) {
            BaseModeHelper helper = getBasePresenter().getHelper().getCurrentHelper();
            if (helper instanceof TakeModeHelper) {
                modeHelper = (TakeModeHelper) helper;
                return modeHelper;
            }
        }
        return null;
    }

    @Override
    public void setSuit(MakeupSuitItemBean bean) {
        if (getModeHelper() == null) {
            return;
        }

        // The proxy is told about the choice before the helper applies it, so the proxy's
        // selection matches what is shown.
        OxygenSuitModelProxy.getInstance().onUserChangeSubItem(bean, getSuitType()); //  美妆
        getModeHelper().applyMakeupSuit(bean);
    }

    @Override
    public boolean isSelected() {
        return MakeupModel.getInstance().getOpenFolderBean() != null;
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public MakeupSuitItemBean getSuit() {
        // Null when no folder is open in MakeupModel, which is also what makes isSelected return
        // false.
        final MakeupPackageBean bean = MakeupModel.getInstance().getOpenFolderBean();
        return null == bean ? null : bean.getSelectSubItemBean();
    }

    @Override
    public void applySuit() {
        if (getModeHelper() == null) {
            return;
        }

        OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        if (oxygenSuitBean == null || oxygenSuitBean.getNativeOxygenSuitBean() == null) {
            return;
        }
        // The makeup alpha is reset and the model notified even when the suit has no makeup items;
        // only the helper refresh below is skipped in that case.
        oxygenSuitBean.resetMakeupAlpha();
        MakeupModel.getInstance().onUserChangeOxygenSuit(oxygenSuitBean);
        List<OxygenSuitItemBean> makeups = oxygenSuitBean.getNativeOxygenSuitBean().getMakeup();
        if (makeups == null || makeups.isEmpty()) {
            return;
        }

        // The list is copied into an array because the helper takes its items as varargs; true is
        // passed as the method's first flag.
        OxygenSuitItemBean[] items = makeups.toArray(new OxygenSuitItemBean[0]);
        getModeHelper().updateMakeupItemsAndRefresh(true, items);
    }

}
