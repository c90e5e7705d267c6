/*
 * Drives the face-part panel. Slider values and package choices are written into the selected
 * sub-item held by FacePartModelProxy and turned into per-type alpha values on the take-mode
 * helper. A sub-item of type 101, 102 or 103 fans out to a list of sub-items from the proxy, each
 * scaled from its own default value. selectPart gives any other type a single alpha. commit clears
 * selection, alpha and enable state in the proxy before asking the helper to reapply face-part
 * parameters, while reset only stores the current alpha. The helper is resolved lazily and cached.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.effect;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PartContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;

import java.util.List;

public class FacePartPresenter extends PartContract.PartPresenter {

    // ================================================================================
    // 属性
    // ================================================================================
    protected TakeModeHelper helper;

    // ================================================================================
    // 方法
    // ================================================================================
    @Override
    public void selectPart(int progress) {
        if (getHelper() == null) return;

        FacePartSubItemBean subItemBean = FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getFacePartType());
        if (subItemBean == null) return;

        // The raw slider value is stored on the selected item and flagged as user-changed before
        // any alpha is derived from it.
        subItemBean.setAlpha(progress);
        subItemBean.setAlphaChangeByUser(true);

        List<FacePartSubItemBean> subItemBeans = null;
        // Each of these three types maps to its own list from the proxy. Any other type leaves the
        // list null and falls through to the single-item branch below.
        if (subItemBean.getIntType() == 101) {
            subItemBeans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (subItemBean.getIntType() == 102) {
            subItemBeans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (subItemBean.getIntType() == 103) {
            subItemBeans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        }

        if (subItemBeans != null) {
            for (FacePartSubItemBean facePartSubItemBean : subItemBeans) {
                // Each listed item's alpha is progress/100 times twice its default, divided by 100
                // and capped at 1, and a negative default counts as 0. For example, default 40 at
                // progress 50 gives 0.5 × 80 / 100 = 0.4, while default 60 at progress 100 gives
                // 1.2, which is capped to 1.0.
                int defValue = facePartSubItemBean.getDefValue();
                if (defValue <= 0) {
                    defValue = 0;
                }

                defValue = defValue * 2;
                float level = progress / 100.0f;
                float progressResult = level * defValue / 100.0f;
                if (progressResult > 1.0f) {
                    progressResult = 1.0f;
                }

                getHelper().setAlphaByType(facePartSubItemBean.getIntType(), progressResult);
            }
        } else {
            // Items that are not one of the three listed types send their own native progress to
            // the helper instead of the slider value passed in.
            getHelper().setAlphaByType(subItemBean.getIntType(), subItemBean.getNativeProgress());
        }
    }

    @Override
    public void setPackage(FacePartPackageBean facePartPackageBean) {
        // facePartPackageBean must not be null, because it is dereferenced before any check.
        FacePartSubItemBean selectItem = facePartPackageBean.getSelectSubItemBean();
        if (getHelper() == null || selectItem == null) return;

        // The selection is recorded in the proxy even when no list follows. In that case no alpha
        // reaches the helper.
        FacePartModelProxy.getInstance().setSelectFacePartSubItemBean(selectItem, getFacePartType());
        List<FacePartSubItemBean> subItemBeans = null;
        if (selectItem.getIntType() == 101) {
            subItemBeans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (selectItem.getIntType() == 102) {
            subItemBeans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (selectItem.getIntType() == 103) {
            subItemBeans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        }

        if (subItemBeans != null) {
            for (FacePartSubItemBean facePartSubItemBean : subItemBeans) {
                int defValue = facePartSubItemBean.getDefValue();
                if (defValue <= 0) {
                    defValue = 0;
                }

                defValue = defValue * 2;
                // This uses the alpha already stored on the selected item instead of a slider
                // value, with the same formula and cap as selectPart.
                float level = selectItem.getAlpha() / 100.0f;
                float progress = level * defValue / 100.0f;
                if (progress > 1.0f) {
                    progress = 1.0f;
                }

                getHelper().setAlphaByType(facePartSubItemBean.getIntType(), progress);
            }
        }
    }

    @Override
    public FacePartSubItemBean getSelectedSubItem() {
        return FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getFacePartType());
    }

    @Override
    public void commit() {
        // These three resets run before the helper check, so the proxy state is cleared even when
        // no helper is available.
        FacePartModelProxy.getInstance().resetSlimFaceSelect(getFacePartType());
        FacePartModelProxy.getInstance().resetAlpha(getFacePartType());
        FacePartModelProxy.getInstance().resetItemEnable(getFacePartType());

        if (getHelper() == null) return;
        getHelper().applyFacePartParams();
    }

    @Override
    public void reset() {
        // Only stores the current alpha in the proxy; the helper is not touched.
        FacePartModelProxy.getInstance().storeAlpha(getFacePartType());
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

    /**
     * Overridable, so a subclass can read and write face-part state under another type.
     */
    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
