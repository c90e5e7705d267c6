/*
 * Pairs a makeup view that adds nothing to MvpView with a presenter holding one makeup suit.
 * setSuit stores the suit, applySuit acts on it, and getSuit and isSelected read it back.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface MakeupContract {
    interface MakeupView extends MvpView{

    }

    abstract class MakeupPresenter extends BasePresenter<MakeupView>{

        public abstract void setSuit(MakeupSuitItemBean suit);

        public abstract void applySuit();

        public abstract boolean isSelected();

        public abstract MakeupSuitItemBean getSuit();
    }
}
