package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

/**
 * Downloads an update apk with the system DownloadManager (the download id and url are kept in
 * AppInfo) and opens the package installer on it when done.
 */
public class ApkInstaller {

    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static final ApkInstaller INSTANCE = new ApkInstaller();

    public static ApkInstaller getInstance() {
        return INSTANCE;
    }

    private static DownloadManager manager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Starts the download; returns its id, or -1 when it could not be started. */
    public long download(String url, String title, String description) {
        Context context = BaseApplication.a();
        DownloadManager dm = manager(context);
        if (dm == null || TextUtils.isEmpty(url)) {
            return -1;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setDescription(description);
            request.setMimeType(APK_MIME);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, title + ".apk");
            long id = dm.enqueue(request);
            AppInfo.setDownloadId(id);
            AppInfo.setUpdateApkUrl(url);
            return id;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Whether the download of this url is still pending or running. */
    public boolean isDownloading(String url) {
        long id = AppInfo.getDownloadId();
        if (id == 0L || TextUtils.isEmpty(url) || !url.equals(AppInfo.getUpdateApkUrl())) {
            return false;
        }
        DownloadManager dm = manager(BaseApplication.a());
        Cursor cursor = dm == null ? null : dm.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED;
        } finally {
            cursor.close();
        }
    }

    /** Opens the installer on the finished download with this id, if it is the update apk. */
    public void installApk(Context context, long id) {
        if (id != AppInfo.getDownloadId()) {
            return;
        }
        DownloadManager dm = manager(context);
        Uri uri = dm == null ? null : dm.getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Removes these downloads (and their files) and forgets the recorded one. */
    public void removeDownloads(Context context, long[] ids) {
        DownloadManager dm = manager(context);
        if (dm != null && ids != null && ids.length > 0) {
            dm.remove(ids);
        }
        AppInfo.setDownloadId(0L);
        AppInfo.setUpdateApkUrl("");
    }
}
