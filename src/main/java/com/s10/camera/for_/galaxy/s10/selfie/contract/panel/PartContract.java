/*
 * Declares the face part contract: the presenter takes a face part package, selects a part by
 * position, resets or commits the choice, and reports the selected sub item.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.panel;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface PartContract {
    interface PartView extends MvpView {

    }

    abstract class PartPresenter extends BasePresenter<PartView> {

        public abstract void setPackage(
                FacePartPackageBean bean);

        public abstract void reset();

        public abstract void selectPart(int position);

        public abstract void commit();

        public abstract FacePartSubItemBean getSelectedSubItem();
    }
}
