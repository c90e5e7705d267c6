/*
 * Applies face-part sub-items in album editing, with both the suit hook and the face-part hook
 * returning TYPE_ALBUM. Selecting a node and moving its slider follow the same path: the bean's
 * int type picks one of three slim-face lists from FacePartModelProxy. When that list is
 * non-empty, the view shows loading and the image presenter's processor applies the whole list
 * with the bean's alpha. Both paths stop early unless an image presenter with a processor exists.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.SelectionPresenter;

import java.util.List;

public class FacePartAlbumPresenter extends SelectionPresenter {

    @Override
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void selectSubNode(AbsSubNodeBean subNodeBean) {
        if (getImagePresenter() == null || getImagePresenter().getProcessor() == null) return;
        if (packageBean != null) {
            packageBean.setSelectSubItemBean(subNodeBean);
        }

        // The cast needs subNodeBean to be a FacePartSubItemBean; any other class throws
        // ClassCastException.
        FacePartSubItemBean selectSubItemBean = (FacePartSubItemBean) subNodeBean;
        List<FacePartSubItemBean> list = null;
        // Type codes 101, 102 and 103 map to the three list getters; any other code leaves list
        // null, so nothing is applied and no loading is shown.
        if (selectSubItemBean.getIntType() == 101) {
            list = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (selectSubItemBean.getIntType() == 102) {
            list = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (selectSubItemBean.getIntType() == 103) {
            list = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        }

        if (list != null && list.size() > 0) {
            getImagePresenter().getView().showLoading();
            getImagePresenter().getProcessor().setFaceParts(list, selectSubItemBean.getAlpha());
        }

    }

    @Override
    public void selectSubNodeAt(AbsSubNodeBean subNodeBean, int alpha) {
        if (getImagePresenter() == null || getImagePresenter().getProcessor() == null) return;

        if (subNodeBean == null) return;
        // The alpha is stored and flagged as user-changed before the list is fetched, so the
        // bean's getAlpha() below returns the slider value.
        subNodeBean.setAlpha(alpha);
        subNodeBean.setAlphaChangeByUser(true);
        FacePartSubItemBean selectSubItemBean = (FacePartSubItemBean) subNodeBean;
        List<FacePartSubItemBean> list = null;
        if (selectSubItemBean.getIntType() == 101) {
            list = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (selectSubItemBean.getIntType() == 102) {
            list = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (selectSubItemBean.getIntType() == 103) {
            list = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        }

        if (list != null && list.size() > 0) {
            getImagePresenter().getView().showLoading();
            getImagePresenter().getProcessor().setFaceParts(list, selectSubItemBean.getAlpha());
        }
    }
}
