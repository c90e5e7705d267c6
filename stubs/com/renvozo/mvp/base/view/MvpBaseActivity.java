// Stand-in for the MVP SDK's base activity: creates its presenter through createPresenter() and attaches itself as view.
package com.renvozo.mvp.base.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class MvpBaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends FragmentActivity {

    private static long lastClickTime;

    private P presenter;

    /**
     * True when called within interval ms of the previous accepted call.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    /**
     * Hook run at the start of onCreate, before the content is set.
     */
    protected void e() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        e();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
