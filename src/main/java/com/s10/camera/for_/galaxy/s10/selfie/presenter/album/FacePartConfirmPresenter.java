/*
 * Confirms and applies face-part edits in album mode, with state kept in FacePartModelProxy under
 * TYPE_ALBUM. commit clears the slim-face selection, alpha and enable flags in the model and
 * resets the processor. selectPart re-applies the model's selected sub-item at a new alpha.
 * setPackage makes a package's chosen sub-item current, updates the enable and change flags,
 * refreshes the confirm fragment's adapter and applies the effect. Slim-face types 101 to 103 are
 * applied as a whole list through setFaceParts; other types, or an empty list, go through
 * setFacePart as a single item.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.AlbumEditConfirmFacePartFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.FacePartPresenter;

import java.util.List;

public class FacePartConfirmPresenter extends FacePartPresenter {

    @Override
    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void commit() {
        // The model is reset before the processor check, so its flags are cleared even when no
        // processor exists.
        FacePartModelProxy.getInstance().resetSlimFaceSelect(getFacePartType());
        FacePartModelProxy.getInstance().resetAlpha(getFacePartType());
        FacePartModelProxy.getInstance().resetItemEnable(getFacePartType());

        if (getImagePresenter() == null || getImagePresenter().getProcessor() == null) return;
        getImagePresenter().getView().showLoading();
        getImagePresenter().getProcessor().reset();
    }

    @Override
    public void selectPart(int alpha) {
        if (getImagePresenter() == null || getImagePresenter().getProcessor() == null) return;

        FacePartSubItemBean facePartSubItemBean = FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getFacePartType());
        if (facePartSubItemBean == null) return;

        facePartSubItemBean.setAlpha(alpha);
        facePartSubItemBean.setAlphaChangeByUser(true);

        List<FacePartSubItemBean> list = null;
        if (facePartSubItemBean.getIntType() == 101) {
            list = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 102) {
            list = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 103) {
            list = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        }
        // Loading is shown for both branches, as each one sends work to the processor.
        getImagePresenter().getView().showLoading();
        if (list != null && list.size() > 0) {
            getImagePresenter().getProcessor().setFaceParts(list, facePartSubItemBean.getAlpha());
        } else {
            // Types outside 101 to 103, or an empty slim-face list, fall back to applying this one
            // sub-item.
            getImagePresenter().getProcessor().setFacePart(facePartSubItemBean);
        }
    }

    @Override
    public void setPackage(FacePartPackageBean packageBean) {
        FacePartSubItemBean subItemBean = packageBean.getSelectSubItemBean();

        if (getImagePresenter() == null || getImagePresenter().getProcessor() == null) return;
        if (subItemBean == null) return;

        // A package whose type is 2 does not replace the model's selected sub-item, but its
        // sub-item is still applied below.
        if (packageBean.getType() != 2) {
            FacePartModelProxy.getInstance().setSelectFacePartSubItemBean(subItemBean, getFacePartType());
        }

        List<FacePartSubItemBean> list = null;
        if (subItemBean.getIntType() == 101) {
            list = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (subItemBean.getIntType() == 102) {
            list = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (subItemBean.getIntType() == 103) {
            list = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        }
        // A slim-face list is applied even when the package is already enabled; the enable flag is
        // set with TYPE_ALBUM, the same value getFacePartType returns here.
        if (list != null && list.size() > 0) {
            FacePartModelProxy.getInstance().setBeanEnable(packageBean, FacePartModelProxy.TypeEnum.TYPE_ALBUM);

            // The model's anything-changed flag is set to what isCleanEnable reports after the
            // bean is enabled.
            FacePartModelProxy.getInstance().setIsAnythingChange(FacePartModelProxy.getInstance().isCleanEnable(getFacePartType()), getFacePartType());
            ((AlbumEditConfirmFacePartFragment) getView()).refreshAdapter();
            getImagePresenter().getView().showLoading();
            getImagePresenter().getProcessor().setFaceParts(list, subItemBean.getAlpha());
        } else {
            // For a single item, an already enabled package is left alone: no flag update, no
            // adapter refresh and no processor call.
            if (!FacePartModelProxy.getInstance().isBeanEnable(packageBean, FacePartModelProxy.TypeEnum.TYPE_ALBUM)) {
                FacePartModelProxy.getInstance().setBeanEnable(packageBean, FacePartModelProxy.TypeEnum.TYPE_ALBUM);

                FacePartModelProxy.getInstance().setIsAnythingChange(FacePartModelProxy.getInstance().isCleanEnable(getFacePartType()), getFacePartType());
                ((AlbumEditConfirmFacePartFragment) getView()).refreshAdapter();
                getImagePresenter().getView().showLoading();
                getImagePresenter().getProcessor().setFacePart(subItemBean);
            }
        }
    }
}
