/*
 * These tests drive the settings screen's version row against a local UpdateServer and check what
 * the user gets: the update dialog, toasts, the loading dialog, and either a download request or a
 * started store page. Each test builds a fresh SettingActivity, clicks the row, and waits with
 * Idle.until for the asynchronous check to finish. server.getChecks() records every request, so
 * comparing its size shows whether the app asked the server or skipped it. The flavor meta-data,
 * toasts and the download queue are process-wide, so setUp and tearDown reset them around each
 * test.
 */
package com.s10.camera.for_.galaxy.s10.setting.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.api.ServerHost;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.setting.activity.SettingActivity;
import com.s10.camera.for_.galaxy.s10.setting.bean.UpdateData;
import com.s10.camera.for_.galaxy.s10.setting.util.UpdateController;
import com.s10.camera.for_.galaxy.s10.setting.util.UpdateServer;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The version row of the settings asks the update server: a newer release offers the update
 * dialog ("update now" downloads the apk, or opens the store page in the store flavor), the same
 * version says "latest", a failing server or no network says so.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * JUnit makes a new instance for each test, so each test starts and stops its own server.
     */
    private final UpdateServer server = new UpdateServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Points the app's API requests at the local server instead of the real host.
        ServerHost.setApiHost(server.getBaseUrl());
        // Clears toasts recorded by earlier tests, so latestToast only reflects this test's
        // clicks.
        UiGuards.clear();
        ShadowToast.reset();
        // The system numbers downloads from 1 (0 is "none" to the app); Robolectric's from 0.
        downloads().enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/other.bin")));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Puts back the "google" flavor, so a test that switched to "official" does not leak into
        // the others, which run with the default flavor.
        setFlavor("google");
    }

    /** The build flavor is the manifest's meta-data "flavor", read by AppConfig at start. */
    private void setFlavor(String flavor) throws Exception {
        // Edits the package info that Robolectric serves, so the app's later reads of metaData see
        // the new value.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("flavor", flavor);
        // AppConfig reads the flavor during init, so it must run again after the meta-data
        // changes.
        AppConfig.getInstance().init(app);
    }

    private static SettingActivity clickVersionRow() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_version_rl).performClick();
        return activity;
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns a dialog only if it is showing and holds the upgrade title image, so the loading
        // dialog or a dismissed dialog gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.iv_upgrade_title_bg) != null ? dialog : null;
    }

    private String text(int id) {
        return app.getString(id);
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void newerVersionOffersTheUpdateAndUpdateNowDownloadsTheApk() throws Exception {
        // In the official flavor, "update now" downloads the apk instead of opening the store.
        setFlavor("official");
        server.setRelease(7, "9.9", "Faster camera", false);
        clickVersionRow();

        Idle.until("update dialog", () -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("Faster camera", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(1, server.getChecks().size());
        // The check sends the installed version code under the key "version_code".
        assertEquals("1", server.getChecks().get(0).get("version_code"));

        // Clearing first makes the toast checked below come from the button click.
        UiGuards.clear();
        dialog.findViewById(R.id.btn_positive).performClick();

        // Two requests: the placeholder enqueued in setUp, which keeps the app's id from being 0,
        // and the apk.
        assertEquals(2, shadowOf(downloads()).getRequestCount());
        // AppInfo.getDownloadId is the id the app got back from enqueue, so this finds the app's
        // own request.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(AppInfo.getDownloadId());
        assertEquals(Uri.parse(server.getApkUrl()), shadowOf(request).getUri());
        assertEquals(server.getApkUrl(), AppInfo.getUpdateApkUrl());
        assertEquals(text(R.string.setting_update_start_downloading), UiGuards.latestToast());

        // While that download runs, the row does not check again.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // Clearing first makes the next toast come from the second click. The check count staying
        // at 1 shows that the running download stopped a new request.
        UiGuards.clear();
        clickVersionRow();
        assertEquals(text(R.string.setting_upgrade_downloading), UiGuards.latestToast());
        assertEquals(1, server.getChecks().size());
    }

    @Test
    public void inTheStoreFlavorUpdateNowOpensTheStorePage() throws Exception {
        server.setRelease(7, "9.9", "Faster camera", false);
        clickVersionRow();
        Idle.until("update dialog", () -> updateDialog() != null);

        updateDialog().findViewById(R.id.btn_positive).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), next.getData());
        // A count of 1 is only setUp's placeholder, so no apk download was queued.
        assertEquals(1, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void sameVersionSaysLatest() throws Exception {
        server.setRelease(3, "1.0", "Nothing new", false);
        clickVersionRow();
        // the loading dialog shows while the check runs, and is gone after
        Dialog loading = ShadowDialog.getLatestDialog();
        // Checked straight after the click, before any idling, while the request is still pending.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());

        Idle.until("latest toast", () -> text(R.string.setting_version_latest).equals(UiGuards.latestToast()));
        // The loading dialog must be dismissed once the "latest" result arrives.
        assertFalse(loading.isShowing());
        assertNull(updateDialog());
        assertEquals(1, server.getChecks().size());
    }

    @Test
    public void failingOrUnreachableServerSaysNetworkError() throws Exception {
        // With a 500 status, the request reaches the server (the check is counted) but fails.
        server.setFailStatus(500);
        clickVersionRow();

        Idle.until("error toast", () -> text(R.string.common_network_error_tip).equals(UiGuards.latestToast()));
        assertNull(updateDialog());
        assertEquals(1, server.getChecks().size());

        // A stopped server makes the connection itself fail, which must show the same error toast.
        server.stop();
        ShadowToast.reset();
        UiGuards.clear();
        clickVersionRow();

        Idle.until("error toast", () -> text(R.string.common_network_error_tip).equals(UiGuards.latestToast()));
        assertNull(updateDialog());
    }

    @Test
    public void offlineSaysNetworkErrorWithoutAsking() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. The toast is asserted without waiting because no
        // request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickVersionRow();

        assertEquals(text(R.string.common_network_error_tip), UiGuards.latestToast());
        assertTrue(server.getChecks().isEmpty());
    }

    @Test
    public void silentCheckAsksOncePerSession() throws Exception {
        server.setRelease(7, "9.9", "Faster camera", false);
        final List<UpdateData> results = new ArrayList<>();
        UpdateController controller = new UpdateController();
        controller.setCallback(results::add);

        // The session flag is static and may already be set by an earlier test, so it is cleared
        // first.
        UpdateController.setSessionChecked(false);
        controller.checkUpdate(false);
        Idle.until("silent result", () -> results.size() == 1);
        assertNotNull(results.get(0));
        assertEquals("9.9", results.get(0).version);
        assertEquals(server.getApkUrl(), results.get(0).url);

        // With the flag now set, this call makes no request, so the count can be checked without
        // waiting.
        controller.checkUpdate(false);
        assertEquals(1, server.getChecks().size());
    }
}
