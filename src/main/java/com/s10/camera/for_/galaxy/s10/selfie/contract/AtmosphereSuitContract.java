package com.s10.camera.for_.galaxy.s10.selfie.contract;

import com.renvozo.mvp.base.view.c;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface AtmosphereSuitContract {
    interface AtmosphereSuitView extends c{

    }

    /**
     * The view declares no methods; the presenter sets a suit bean, applies it and reports
     * selection.
     */
    abstract class AtmosphereSuitPresenter extends BasePresenter<AtmosphereSuitView>{
        public abstract void setSuit(AtmosphereSuitItemBean suit);

        public abstract void applySuit();

        public abstract boolean isSelected();

        public abstract AtmosphereSuitItemBean getSuit();
    }
}
