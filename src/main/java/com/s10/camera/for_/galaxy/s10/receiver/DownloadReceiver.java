/*
 * Handles download and package broadcasts for the app's own APK update flow. When a download
 * completes, its id goes to ApkInstaller to start installation. A click on the download
 * notification opens the system downloads screen. When this app's own package is added or
 * replaced, the download id stored in AppInfo is removed through DownloadManager. Any other action
 * is ignored.
 */
package com.s10.camera.for_.galaxy.s10.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ApkInstaller;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action;
        // Broadcasts without an action are dropped, since a switch on a null String throws.
        if (intent.getAction() == null) {
            return;
        } else {
            action = intent.getAction();
        }

        switch (action) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                Debug.c("DownloadReceiver", "开始安装...");
                // When the intent has no id, -1 is passed to ApkInstaller unchanged.
                long extraId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                ApkInstaller.getInstance().installApk(context, extraId);
                break;
            case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                Intent intent1 = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                // This compares the added package (the intent's package: data) with this app's
                // package name.
                if (intent.getData() != null) {
                    if (BaseApplication.a().getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                        // A stored id of 0 skips the removal.
                        if (AppInfo.getDownloadId() != 0L) {
                            ApkInstaller.getInstance().removeDownloads(BaseApplication.a(), new long[]{AppInfo.getDownloadId()});
                        }
                    }
                }
                break;
            default:
                break;
        }

    }
}
