/*
 * Gives the selfie panel presenters two optional links to other presenters, a selfie camera
 * presenter and an image presenter. Each link has its own setter and getter. Nothing here sets
 * either field, so each getter returns null until its setter has run, which the Nullable marks
 * reflect.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.base;

import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.ImageContract;

public abstract class BasePresenter<V extends MvpView> extends MvpPresenter<V> {
    /**
     * Read by subclasses through getBasePresenter(); PackagePresenter checks it for null before
     * use, while ArPresenter's listener calls it unchecked.
     */
    private SelfieCameraContract.SelfieCameraPresenter2 basePresenter;
    private ImageContract.ImagePresenter               imagePresenter;

    public void setBasePresenter(final SelfieCameraContract.SelfieCameraPresenter2 presenter) {
        basePresenter = presenter;
    }

    public void setImagePresenter(final ImageContract.ImagePresenter presenter) {
        imagePresenter = presenter;
    }

    @Nullable
    public SelfieCameraContract.SelfieCameraPresenter2 getBasePresenter() {
        return basePresenter;
    }

    @Nullable
    public ImageContract.ImagePresenter getImagePresenter() {
        return imagePresenter;
    }
}
