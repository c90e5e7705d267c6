/*
 * Declares a panel contract whose presenter, linked through BasePresenter, loads the panel; the
 * view has no methods.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.panel;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface PanelContract {
    interface PanelView extends MvpView {

    }

    abstract class PanelPresenter extends BasePresenter<PanelView> {
        public abstract void loadPanel();
    }
}
