// Stand-in for the MVP SDK's base fragment: creates its presenter through createPresenter() and attaches itself as view.
package com.renvozo.mvp.base.view;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class MvpBaseFragment<V extends MvpView, P extends MvpPresenter<V>> extends Fragment {

    private P presenter;

    public abstract P createPresenter();

    /**
     * Created on first use (at the latest when the fragment is attached), so subclasses may use it from onAttach.
     */
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter != null) {
                presenter.attachView((V) this);
            }
        }
        return presenter;
    }

    /**
     * Whether the fragment handles the back press itself.
     */
    public boolean interceptBackPress() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        getPresenter();
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
