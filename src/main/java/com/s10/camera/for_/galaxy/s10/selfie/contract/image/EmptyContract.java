/*
 * Declares a view and presenter pair with no methods, giving a screen only the base MVP types.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.image;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

public interface EmptyContract {
    interface EmptyView extends MvpView {

    }

    abstract class EmptyPresenter extends MvpPresenter<EmptyView> {

    }
}
