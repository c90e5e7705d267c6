/*
 * Handles picks and slider changes on a package panel whose sub-nodes may be atmosphere suit
 * items, makeup suit items or face-part sub-items. setPackage keeps the package so that
 * selectSubNode can mark the chosen node on it. The node's runtime class then decides whether the
 * helper applies a whole suit or whether a face-part list is scaled into per-type alphas. Only
 * atmosphere and makeup selections are reported to OxygenSuitModelProxy afterwards.
 * selectSubNodeAt stores the slider value on the node and applies it the same way for each kind.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.effect;

import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PackageContract;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.util.FacePartPrefs;

import java.util.List;

public class SelectionPresenter extends PackageContract.PackagePresenter {

    // ================================================================================
    // 属性
    // ================================================================================
    protected AbsPackageBean packageBean;

    // ================================================================================
    // 方法
    // ================================================================================
    @Override
    public void setPackage(AbsPackageBean packageBean) {
        this.packageBean = packageBean;
    }

    @Override
    public void selectSubNode(AbsSubNodeBean subNodeBean) {
        // With no helper, the node is not marked as selected on the package either.
        if (getHelper() == null) return;

        if (packageBean != null) {
            packageBean.setSelectSubItemBean(subNodeBean);
        }

        if (subNodeBean instanceof AtmosphereSuitItemBean) {
            getHelper().applyAtmosphereSuit((AtmosphereSuitItemBean) subNodeBean);
        } else if (subNodeBean instanceof MakeupSuitItemBean) {
            getHelper().applyMakeupSuit((MakeupSuitItemBean) subNodeBean);
        } else if(subNodeBean instanceof FacePartSubItemBean){
            FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean)subNodeBean;
            List<FacePartSubItemBean> subItemBeans = null;
            // Types 101, 102 and 103 each pick a list from FacePartModelProxy. Any other face-part
            // type, or a null list, returns without applying anything.
            if (facePartSubItemBean.getIntType() == 101) {
                subItemBeans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
            } else if (facePartSubItemBean.getIntType() == 102) {
                subItemBeans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
            } else if(facePartSubItemBean.getIntType() == 103){
                subItemBeans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
            }
            if(subItemBeans != null){
                int type = facePartSubItemBean.getIntType();
                // The chosen type is saved through FacePartPrefs only when a list was found for
                // it.
                FacePartPrefs.setSlimFaceType(type);
                for(FacePartSubItemBean subItemBean : subItemBeans){
                    // Each item's alpha is (stored alpha / 100) × (2 × max(default, 0)) / 100,
                    // capped at 1. For example, stored alpha 70 with default 50 gives 0.7 × 100 /
                    // 100 = 0.7.
                    int defValue = subItemBean.getDefValue();
                    if(defValue <= 0){
                        defValue = 0;
                    }
                    defValue = defValue * 2;
                    float level = facePartSubItemBean.getAlpha() / 100.0f;
                    float progress = level * defValue / 100.0f;
                    if(progress > 1.0f){
                        progress = 1.0f;
                    }
                    getHelper().setAlphaByType(subItemBean.getIntType(), progress);
                }
                return;
            }else{
                return;
            }
        } else {
            return;
        }

        // Only the atmosphere and makeup branches reach this line. Face-part and unknown nodes
        // return earlier and are not reported to the proxy.
        OxygenSuitModelProxy.getInstance().onUserChangeSubItem(subNodeBean, getOxygenSuitType());
    }

    @Override
    public void selectSubNodeAt(AbsSubNodeBean subNodeBean, int progress) {
        if (getHelper() == null) return;
        // The null check follows the helper check. The alpha and the user-change flag are set
        // before the kind is tested, so nodes of unknown kind still record them.
        if (subNodeBean == null) return;
        subNodeBean.setAlpha(progress);
        subNodeBean.setAlphaChangeByUser(true);

        if (subNodeBean instanceof AtmosphereSuitItemBean) {
            // The model receives the alpha read back from the node, while the helper receives the
            // raw progress argument.
            OxygenSuitModelProxy.getInstance().onUserChangeSubItemAlpha(subNodeBean.getType(), subNodeBean.getId(), subNodeBean.getAlpha(), getOxygenSuitType());
            getHelper().setAtmosphereAlpha(subNodeBean.getType(), progress);
        } else if (subNodeBean instanceof MakeupSuitItemBean) {
            OxygenSuitModelProxy.getInstance().onUserChangeSubItemAlpha(subNodeBean.getType(), subNodeBean.getId(), subNodeBean.getAlpha(), getOxygenSuitType());
            getHelper().setMakeupAlpha(subNodeBean.getType(), progress);
        } else if(subNodeBean instanceof FacePartSubItemBean){
            FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean)subNodeBean;
            List<FacePartSubItemBean> subItemBeans = null;
            if (facePartSubItemBean.getIntType() == 101) {
                subItemBeans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
            } else if (facePartSubItemBean.getIntType() == 102) {
                subItemBeans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
            } else if(facePartSubItemBean.getIntType() == 103){
                subItemBeans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
            }
            if(subItemBeans != null){
                for(FacePartSubItemBean subItemBean : subItemBeans){
                    int defValue = subItemBean.getDefValue();
                    if(defValue <= 0){
                        defValue = 0;
                    }
                    defValue = defValue * 2;
                    // Here the slider value drives the scaling, the same value just stored as the
                    // node's alpha. Face-part changes are not reported to OxygenSuitModelProxy.
                    float level = progress / 100.0f;
                    float alpha = level * defValue / 100.0f;
                    if(alpha > 1.0f){
                        alpha = 1.0f;
                    }
                    getHelper().setAlphaByType(subItemBean.getIntType(), alpha);
                }
            }
        }
    }

    @Override
    public AbsPackageBean getPackage() {
        return packageBean;
    }

    // ================================================================================
    // Helper
    // ================================================================================
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * Both type methods return the selfie type by default and can be overridden to target another
     * one.
     */
    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

}
