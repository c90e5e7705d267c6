/*
 * Declares the view and presenter pair for one atmosphere suit item. A caller hands the presenter
 * a suit with setSuit, then applySuit acts on it, while getSuit and isSelected read it back. The
 * view adds nothing to MvpView.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface AtmosphereSuitContract {
    interface AtmosphereSuitView extends MvpView{

    }

    abstract class AtmospherePresenter extends BasePresenter<AtmosphereSuitView>{
        public abstract void setSuit(AtmosphereSuitItemBean suit);

        public abstract void applySuit();

        public abstract boolean isSelected();

        public abstract AtmosphereSuitItemBean getSuit();
    }
}
