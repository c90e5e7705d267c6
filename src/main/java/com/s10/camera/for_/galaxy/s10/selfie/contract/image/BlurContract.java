/*
 * Declares a blur list contract; BlurPresenter extends MvpPresenter directly, not BasePresenter,
 * so it has no links to other presenters.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.image;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;

import java.util.List;

public interface BlurContract {
    interface BlurView extends MvpView {
        void showBlurs(List<BlurBean> beans);
    }

    abstract class BlurPresenter extends MvpPresenter<BlurView> {
        public abstract void loadBlurs();
    }
}
