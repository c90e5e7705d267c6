/*
 * Declares a toggle contract: the presenter takes an index, turns itself on or off, and reports
 * whether it is locked and whether it is active.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.panel;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface ToggleContract {
    interface ToggleView extends MvpView {

    }

    abstract class TogglePresenter extends BasePresenter<ToggleView> {
        public abstract void setIndex(int index);

        public abstract boolean isLocked();

        public abstract boolean isActive();

        public abstract void setEnabled(boolean enabled);
    }
}
