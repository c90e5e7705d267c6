/*
 * Contract for the update check: the presenter runs checkForUpdate and drives the view's loading
 * indicator and update dialog, giving the dialog a runnable for the confirm action.
 */
package com.s10.camera.for_.galaxy.s10.setting.contract;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.viewstate.view.MvpViewStateView;
import com.s10.camera.for_.galaxy.s10.setting.bean.UpdateData;

public interface UpdateContract {

    interface UpdateView extends MvpViewStateView {


        void hideLoading();

        void showLoading();

        void showUpdateDialog(UpdateData data, Runnable clickRunnable);
    }


    abstract class UpdatePresenter extends MvpPresenter<UpdateView>{

        public abstract void checkForUpdate();


    }
}
