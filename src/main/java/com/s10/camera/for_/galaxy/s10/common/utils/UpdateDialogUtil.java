/*
 * Shows the app-update prompt and starts the update itself. createUpdateDialog only builds the
 * dialog, wiring its two buttons to optional Runnables, and leaves showing it to the caller.
 * showUpdateDialog checks the network first. It then either opens the Play Store page for this app
 * or hands the update url to ApkInstaller for download, depending on the build flavor.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ApkInstaller;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.setting.bean.UpdateData;
import com.s10.camera.for_.galaxy.s10.widget.dialogs.UpgradeDialog;

/**
 * 升级相关的提示框
 */
public class UpdateDialogUtil {
    /**
     * @param context         上下文
     * @param description     描述
     * @param onUpdateNowTask 现在更新
     * @param onUpdateLate    稍后更新
     * @return 弹框
     */
    public static CommonDialog createUpdateDialog(final Context context,
                                                  String description,
                                                  final Runnable onUpdateNowTask,
                                                  final Runnable onUpdateLate) {
        // Either Runnable may be null; a null one makes its button run nothing here.
        return new UpgradeDialog.UpgradeDialogBuilder(context)
                .setTitle(R.string.common_update_dialog_tile)
                .setMessage(description)
                .setLayout(R.layout.update_dialog_alert)
                .setPositiveButton(R.string.common_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onUpdateNowTask != null) {
                            onUpdateNowTask.run();
                        }
                    }
                })
                .setNegativeButton(R.string.common_update_later, new CommonDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick() {
                        if (onUpdateLate != null) {
                            onUpdateLate.run();
                        }
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .create();
    }

    /**
     * 显示升级提示
     */
    public static void showUpdateDialog(Object mContext, UpdateData updateData) {
        // The network check uses the application instance, while mContext, typed as Object, is
        // only passed to ToastUtil.
        Context context = OxygenApplication.getInstance();
        boolean net = NetworkUtils.isNetworkAvailable(context);
        if (!net) {
            ToastUtil.showToast(mContext, ResUtils.getString(R.string.common_network_error_tip));
            return;
        }
        // A null update or empty url skips both branches silently. On the Google flavor the url
        // only gates the call and is otherwise not used.
        if (updateData != null && !TextUtils.isEmpty(updateData.url)) {
            if (AppConfig.isGoogleFlavor()) {
                MarketUtil.openPlayStore(BaseApplication.a(), BaseApplication.a().getPackageName());
            } else {
                String appName = ResUtils.getString(R.string.main_app_name);
                long result = ApkInstaller.getInstance()
                        .download(updateData.url, appName, "");
                // A result of -1 skips the toast; any other value shows the downloading message.
                if (result != -1) {
                    ToastUtil.showToast(mContext, ResUtils.getString(R.string.setting_update_start_downloading));
                }
            }
        }
    }
}
