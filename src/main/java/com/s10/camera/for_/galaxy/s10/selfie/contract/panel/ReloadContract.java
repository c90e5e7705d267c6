/*
 * Declares a contract whose only presenter action is reload(); the view adds nothing to MvpView.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.panel;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface ReloadContract {
    interface ReloadView extends MvpView {
    }

    abstract class ReloadPresenter extends BasePresenter<ReloadView> {
        public abstract void reload();
    }
}
