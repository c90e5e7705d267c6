/*
 * Runs the update check for the settings screen. checkForUpdate stops early on a wrong network
 * type, a check already running or a download in progress; otherwise it starts UpdateController,
 * which reports back through onUpdateResult. isChecking is set before the check and cleared when
 * the result arrives. The result either produces a toast or gives the view an update dialog whose
 * confirm action opens the download dialog.
 */
package com.s10.camera.for_.galaxy.s10.setting.presenter;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourceUtils;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.UpdateDialogUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ApkInstaller;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.VersionUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.PushStatistics;
import com.s10.camera.for_.galaxy.s10.setting.bean.UpdateData;
import com.s10.camera.for_.galaxy.s10.setting.contract.UpdateContract;
import com.s10.camera.for_.galaxy.s10.setting.util.UpdateController;

public class UpdatePresenterImpl extends UpdateContract.UpdatePresenter implements UpdateController.UpdateCallback {

    private static final String TAG = "";

    /**
     * True from the start of a check until onUpdateResult runs. While it is set, new requests only
     * get a toast.
     */
    private boolean isChecking = false;

    private UpdateController updateChecker;

    public UpdatePresenterImpl() {
        // This presenter registers itself as the controller's callback, so each result comes back
        // through onUpdateResult.
        updateChecker = new UpdateController();
        updateChecker.setCallback(this);
    }

    @Override
    public void checkForUpdate() {
        // Proceeds only when getNetworkType returns 1; any other value shows the network error
        // toast.
        if (NetworkUtils.getNetworkType(OxygenApplication.getInstance()) != 1) {
            Debug.print(TAG, "startSysUpdate network invalid.");
            ToastUtil.showToast(getView(), OxygenApplication.getInstance().getResources().getString(R.string.common_network_error_tip));
            return;
        }

        if (isChecking) {
            ToastUtil.showToast(getView(), OxygenApplication.getInstance().getResources().getString(R.string.setting_check_and_update_in_bg));
            return;
        }

        if (ApkInstaller.getInstance().isDownloading(AppInfo.getUpdateApkUrl())) {
            ToastUtil.showToast(getView(), ResourceUtils.getString(R.string.setting_upgrade_downloading));
            return;
        }

        isChecking = true;
        UpdateContract.UpdateView view = getView();
        if (view != null) {
            view.showLoading();

        }
        // The check runs with true passed to checkUpdate. Loading was shown just before, and
        // onUpdateResult hides it.
        updateChecker.checkUpdate(true);

    }

    @Override
    public void onUpdateResult(final UpdateData updateData) {
        // The flag is cleared before the attach check, so a result that arrives after the view is
        // gone still lets a later check start.
        isChecking = false;
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();
        if (updateData == null) {
            ToastUtil.showToast(getView(), ResourceUtils.getString(R.string.common_network_error_tip));
            return;
        } else if (!VersionUtil.isNewerVersion(updateData.version)) {
            ToastUtil.showToast(getView(), ResourceUtils.getString(R.string.setting_version_latest));
            return;
        }

        // A dialog is offered only when both content and url are non-empty. Otherwise nothing more
        // appears, since loading is already hidden.
        if (!TextUtils.isEmpty(updateData.getContent()) && !TextUtils.isEmpty(updateData.url)) {
            // Runs on the dialog's confirm action. It opens the download dialog for this update
            // and reports the accept event with the update id.
            Runnable onConfirm = new Runnable() {
                @Override
                public void run() {
                    UpdateDialogUtil.showUpdateDialog(getView(), updateData);
                    PushStatistics.reportPopupYes("", String.valueOf(updateData.id));
            }
            };

            getView().showUpdateDialog(updateData, onConfirm);
        }


    }

}
