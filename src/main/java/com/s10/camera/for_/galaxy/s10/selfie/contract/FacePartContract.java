/*
 * Pairs a face-part view, which adds nothing to MvpView, with a presenter that holds one
 * FacePartSubItemBean. setSubItem stores it, applySubItem and resetSubItem act on it, and
 * getSubItem reads it back.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface FacePartContract {
    interface FacePartView extends MvpView {
    }

    abstract class FacePartPresenter extends BasePresenter<FacePartView> {

        public abstract void setSubItem(FacePartSubItemBean subItem);

        public abstract FacePartSubItemBean getSubItem();

        public abstract void resetSubItem();

        public abstract void applySubItem();

    }
}
