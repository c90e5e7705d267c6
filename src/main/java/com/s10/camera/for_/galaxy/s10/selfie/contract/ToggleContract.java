/*
 * Declares a simple on/off contract. The presenter flips a state with toggle and reports it with
 * isToggled, while the view only shows or hides the toggle through showToggle.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface ToggleContract {
    interface ToggleView extends MvpView {
        void showToggle(boolean visible);
    }

    abstract class TogglePresenter extends BasePresenter<ToggleView> {
        public abstract void toggle();

        public abstract boolean isToggled();
    }

}
