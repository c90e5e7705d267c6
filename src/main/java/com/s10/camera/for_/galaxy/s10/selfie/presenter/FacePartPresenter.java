/*
 * Applies face-shaping ("美形") settings to the take-mode helper. setSubItem expands a selected
 * group item into its child items through FacePartModelProxy and sets a scaled alpha for each
 * child on the helper. applySubItem then asks the helper to apply the parameters. All work goes to
 * the mode helper found through the base presenter.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.FacePartContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;

import java.util.List;

public class FacePartPresenter extends FacePartContract.FacePartPresenter {

    private TakeModeHelper modeHelper;

    /**
     * Caches the current helper the first time it is a TakeModeHelper; later changes to the
     * current helper are not picked up. Returns null while no base presenter, no helper, or a
     * helper of another type is present.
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

    protected FacePartModelProxy.TypeEnum getPartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }


    @Override
    public void setSubItem(FacePartSubItemBean bean) {   //美形列表

        if (getModeHelper() == null || bean == null) {
            return;
        }

        List<FacePartSubItemBean> subItem = null;
        // Type codes 101, 102 and 103 choose which child list to load; any other type leaves
        // subItem null, so nothing is changed.
        if (bean.getIntType() == 101) {
            subItem = FacePartModelProxy.getInstance().getARSlimFace(getPartType());
        } else if (bean.getIntType() == 102) {
            subItem = FacePartModelProxy.getInstance().getAleiSlimFace(getPartType());
        } else if (bean.getIntType() == 103) {
            subItem = FacePartModelProxy.getInstance().getNewSlimFace(getPartType());
        }

        if (null != subItem) {
            for (FacePartSubItemBean facePartSubItemBean : subItem) {
                // Negative defaults count as 0. The alpha is 2*default scaled by the group's 0-100
                // alpha, capped at 1. Example: default 30 with group alpha 50 gives 60*0.5/100 =
                // 0.3; default 70 with group alpha 100 gives 1.4, which is capped to 1.
                int defValue = facePartSubItemBean.getDefValue() > 0 ? facePartSubItemBean.getDefValue() : 0;
                defValue *= 2;
                float alpha = defValue * (bean.getAlpha() / 100f) / 100f;
                getModeHelper().setAlphaByType(facePartSubItemBean.getIntType(), alpha > 1 ? 1 : alpha);
            }
        }
    }

    @Override
    public FacePartSubItemBean getSubItem() {   //美形
        return FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getPartType());
    }

    @Override
    public void applySubItem() {
        if (getModeHelper() == null) {
            return;
        }

        getModeHelper().applyFacePartParams();
    }

    @Override
    public void resetSubItem() {
        // Storing the alpha goes through the proxy for the selfie part type; the helper is not
        // touched here.
        FacePartModelProxy.getInstance().storeAlpha(getPartType());
    }

}
