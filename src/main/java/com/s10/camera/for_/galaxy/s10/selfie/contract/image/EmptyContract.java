package com.s10.camera.for_.galaxy.s10.selfie.contract.image;

import com.renvozo.mvp.base.view.b_2;
import com.renvozo.mvp.base.view.c;

public interface EmptyContract {
    interface EmptyView extends c {

    }

    /**
     * Presenter with no operations, for a view that needs none.
     */
    abstract class EmptyPresenter extends b_2<EmptyView> {

    }
}
