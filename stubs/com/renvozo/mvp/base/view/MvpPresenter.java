// Stand-in for the MVP SDK's base presenter: holds the view it is attached to.
package com.renvozo.mvp.base.view;

import android.support.annotation.Nullable;

public abstract class MvpPresenter<V extends MvpView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Null when no view is attached.
     */
    @Nullable
    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
