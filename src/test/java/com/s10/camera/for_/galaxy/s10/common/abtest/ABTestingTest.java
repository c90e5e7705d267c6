/*
 * Runs the A/B code fetch against a local ABTestingServer built from the app's key resources, then
 * launches the camera to see which suit and filter the codes chose. startServer points SdkContext
 * at the server, requestCodesAtCameraStart triggers the fetch through the network receiver, and
 * launchDefaultSuit goes through SelfieLauncher. reportedCodes reads back the last ab_code
 * analytics event. tearDown stops the server and waits for the launch's country lookup before
 * ending the CameraSession. The third test drives StartupRefresher directly and moves the clock
 * forward to check the hourly refetch.
 */
package com.s10.camera.for_.galaxy.s10.common.abtest;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renvozo.library.abtesting.ABTestingServer;
import com.renvozo.library.abtesting.broadcast.ABTestingNetworkBroadcastReceiver;
import com.renvozo.library.abtesting.lifecycle.StartupRefresher;
import com.renvozo.library.analytics.AnalyticsSetup;
import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.http.HttpClientHolder;
import com.renvozo.library.analytics.sdk.observer.event.EventInfo;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.AbSpManager;
import com.s10.camera.for_.galaxy.s10.common.utils.AnalyticsHelper;
import com.s10.camera.for_.galaxy.s10.common.utils.CountryLocator;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieLauncher;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.util.FilterPrefs;
import com.s10.camera.for_.galaxy.s10.testing.CameraSession;
import com.s10.camera.for_.galaxy.s10.testing.Idle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;

/**
 * A/B experiments: the codes the A/B server puts this install in decide the first launch's default
 * suit and filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ABTestingTest {

    private Application app;
    /**
     * Set only by startServer. Every test calls it, and tearDown stops it without a null check.
     */
    private ABTestingServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraSession.end();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The launch goes on to locate the country; let it finish before the session ends.
        Idle.until("launch done", () -> !SelfieLauncher.isLaunched() || !CountryLocator.needsRelocation());
        CameraSession.end();
    }

    /**
     * The server gets the same app key and AES key strings the app holds, so between tests only
     * keyVersion differs.
     */
    private void startServer(int keyVersion) throws IOException {
        server = new ABTestingServer(app.getString(R.string.teemo_app_key), app.getString(R.string.teemo_ab_aes_key),
                keyVersion);
        server.start();
        // The URL is set on SdkContext after start, so the library's A/B requests go to this
        // server.
        SdkContext.getInstance().setAbTestingUrl(server.getUrl());
    }

    /** The camera screen has its permission answer, then the network comes up. */
    private void requestCodesAtCameraStart() throws Exception {
        // Analytics extensions are set up first, then a connectivity broadcast is fed straight to
        // the library's receiver. Waiting on isAbCodeComplete keeps the launch from reading codes
        // that have not yet arrived.
        AnalyticsHelper.initExtensions();
        new ABTestingNetworkBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle.until("A/B codes complete", () -> AbSpManager.isAbCodeComplete());
    }

    private String launchDefaultSuit() throws Exception {
        SelfieLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Idle.until("camera launch data loaded", () -> SelfieLauncher.isLaunched());
        // The id of the suit selected for the selfie type is the value the codes decide: "0" with
        // code 2945, and "001" when no codes come back.
        return OxygenSuitModelProxy.getInstance().getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE).getId();
    }

    private static String reportedCodes() {
        String codes = null;
        // Every ab_code event is scanned and the last one wins. With no such event the result
        // stays null.
        for (EventInfo event : SdkContext.getInstance().getEventSink().getEvents()) {
            if ("ab_code".equals(event.eventId)) {
                codes = event.getParamMap().get("ab_codes");
            }
        }
        return codes;
    }

    @Test
    public void firstVariantCodesGiveTheNoneSuitAndFilterF041() throws Exception {
        startServer(app.getResources().getInteger(R.integer.teemo_ab_aes_version));
        // reportedCodes must echo code 2945 as the list [2945].
        server.setCodes(0, 2945);

        requestCodesAtCameraStart();

        // The server could decrypt the device info the library sent.
        JSONObject device = server.getRequests().get(0);
        // The gid the server decrypted must match the SDK's own, which shows the key and key
        // version line up.
        assertEquals(AnalyticsSetup.getGid(), device.getString("gid"));
        assertEquals("[2945]", reportedCodes());
        // With code 2945 the default suit becomes "0" and the filter F041, where the refused case
        // below gets "001" and an empty filter id.
        assertEquals("0", launchDefaultSuit());
        assertEquals("F041", FilterPrefs.getCurrentFilterId());
    }

    @Test
    public void refusedRequestKeepsTheDefaultSuitAndNoFilter() throws Exception {
        // The server holds another version of the AES key: it answers status 202 and no codes.
        startServer(app.getResources().getInteger(R.integer.teemo_ab_aes_version) + 1);
        server.setCodes(0, 2945);

        requestCodesAtCameraStart();

        // Zero recorded requests together with an empty ab_code report show the codes were
        // refused, yet the report was still sent.
        assertEquals(0, server.getRequests().size());
        assertEquals("[]", reportedCodes());
        assertEquals("001", launchDefaultSuit());
        // An empty filter id means the launch picked no filter.
        assertEquals("", FilterPrefs.getCurrentFilterId());
    }

    @Test
    public void codesAreAskedForAgainOnReturnToTheForegroundOnlyAfterAnHour() throws Exception {
        startServer(app.getResources().getInteger(R.integer.teemo_ab_aes_version));
        server.setCodes(0, 2945);
        // The refresher is driven by hand: onAppStart followed by onAppResume stands for a cold
        // start, which must send no request.
        StartupRefresher refresher = new StartupRefresher(app);
        refresher.onAppStart();
        // The resume of the cold start itself asks for nothing.
        refresher.onAppResume();
        // Waiting for OkHttp's running calls to drain before asserting means a request still in
        // flight is not missed.
        waitForNoRequestRunning();
        assertEquals(0, server.getRequests().size());

        // Back from the background an hour later.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // After the clock moves forward by exactly one hour, this resume sends one request.
        refresher.onAppResume();
        Idle.until("codes requested", () -> server.getRequests().size() == 1);
        waitForNoRequestRunning();

        // Back again within the hour.
        refresher.onAppResume();
        // The clock has not moved since the last request, so the count stays at 1.
        waitForNoRequestRunning();
        assertEquals(1, server.getRequests().size());
    }

    private static void waitForNoRequestRunning() throws Exception {
        // runningCallsCount counts only calls that are executing, not calls still queued on the
        // dispatcher.
        Idle.until("no A/B request running",
                () -> HttpClientHolder.getClient().dispatcher().runningCallsCount() == 0);
    }
}
