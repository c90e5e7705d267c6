/*
 * Declares the contract for applying oxygen suits. The presenter applies a given OxygenSuitBean
 * together with a user operating type from SelfieCameraSuitPresenter, tracks a suit index and can
 * reset. The view adds nothing to MvpView.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraSuitPresenter;

public interface OxygenSuitContract {
    interface OxygenSuitView extends MvpView{

    }

    abstract class OxygenSuitPresenter extends BasePresenter<OxygenSuitView>{
        public abstract void applySuit(OxygenSuitBean suit, SelfieCameraSuitPresenter.UserOperatingTypeEnum typeEnum);

        public abstract void setSuitIndex(int index);

        public abstract void reset();
    }

}
