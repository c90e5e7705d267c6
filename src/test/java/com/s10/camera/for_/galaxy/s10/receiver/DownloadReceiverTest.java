/*
 * Feeds DownloadReceiver the broadcasts the system would send and checks what it starts or clears.
 * finishedUpdateDownload records an update download through ApkInstaller and marks it successful
 * in Robolectric's DownloadManager shadow. Download-complete and notification-click intents go
 * through sendBroadcast plus a looper idle. Package-added and package-replaced intents are first
 * matched against the manifest's receivers, then handed to a new DownloadReceiver directly.
 * AppInfo holds the recorded download id and update URL, which the last test expects the receiver
 * to reset.
 */
package com.s10.camera.for_.galaxy.s10.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.s10.camera.for_.galaxy.s10.framework.common.util.ApkInstaller;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The system's download and package broadcasts: a finished update download opens the installer,
 * the installed update clears the recorded download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    /**
     * The update URL passed to ApkInstaller.download; the last test expects AppInfo's update URL
     * to be empty once the update is installed.
     */
    private static final String APK_URL = "http://127.0.0.1:9/apk/o2cam-9.9.apk";

    private final Application app = RuntimeEnvironment.getApplication();

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The update download as "update now" starts it, finished by the system. */
    private long finishedUpdateDownload() {
        // The system numbers downloads from 1 (0 is "none" to the app); Robolectric's from 0.
        downloads().enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/other.bin")));
        // Returns the DownloadManager id of the update request; the tests expect
        // AppInfo.getDownloadId() to hold the same value.
        long id = ApkInstaller.getInstance().download(APK_URL, "O2Cam", "");
        // Marks the request as successful in the shadow, so the receiver finds a completed
        // download.
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return id;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric delivers the broadcast through the main looper; idling runs onReceive before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A package broadcast as the system delivers it: to the receivers the manifest declares for
     * it (Robolectric's sendBroadcast drops the data scheme of manifest filters, so it is handed
     * over here).
     */
    private void packageBroadcast(Intent intent) {
        // Requires exactly one manifest receiver, and that it is DownloadReceiver, so the direct
        // onReceive call matches real routing.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0).activityInfo.name.endsWith(".receiver.DownloadReceiver"));
        new DownloadReceiver().onReceive(app, intent);
    }

    @Test
    public void finishedUpdateDownloadOpensTheInstaller() {
        long id = finishedUpdateDownload();

        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data is a content URI whose last segment is the download id, which
        // ContentUris.parseId reads back.
        assertEquals(id, ContentUris.parseId(install.getData()));
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void otherDownloadsDoNotOpenTheInstaller() {
        long id = finishedUpdateDownload();

        // id + 100 matches no recorded download, so the receiver must start nothing.
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationClickOpensTheDownloadsList() {
        broadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        // Fails with a NullPointerException if nothing was started, not just on a wrong action.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void installedUpdateForgetsTheDownloadOtherPackagesDoNot() {
        long id = finishedUpdateDownload();

        // Another package being added leaves the recorded id unchanged.
        packageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertEquals(id, AppInfo.getDownloadId());

        // Replacing the app's own package resets the id to 0 and the URL to "". It also removes
        // the request from the DownloadManager, as the getRequest null check shows.
        packageBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(0L, AppInfo.getDownloadId());
        assertEquals("", AppInfo.getUpdateApkUrl());
        assertNull(shadowOf(downloads()).getRequest(id));
    }
}
