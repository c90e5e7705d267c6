/*
 * Checks where a notification tap leads. tapIntent delivers a message through PushTesting, waits
 * for its notification and returns the saved content intent, and Robolectric then builds
 * PushSchemeActivity from that intent. The activity's started-activity queue shows the next screen
 * and its extras, and a local PushServer set as the API host records the click report. The last
 * test instead sends a click broadcast and reads the intent started on the application.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.renvozo.pushkit.PushConfig;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.server.PushServer;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.setting.activity.FeedbackActivity;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.PushTesting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Tapping a push notification reports the click to the push server and opens the screen the
 * message names: feedback, or the camera with the message's suit.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSchemeActivityTest {

    private Application app;

    @Before
    public void awaitPushStart() throws Exception {
        app = PushTesting.awaitPushStarted();
    }

    @Test
    public void cameraMessageTapReportsClickAndOpensCameraWithSuit() throws Exception {
        PushServer server = new PushServer().start();
        try {
            // The click report goes to the API host, so setting it before the activity starts
            // points that report at the local server.
            app.getSharedPreferences(PushConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(PushConfig.KEY_API_HOST, server.getBaseUrl()).commit();
            // The notification of an ordinary message is found under id 1.
            Intent tap = tapIntent(1, PushTesting.payload("42", "o2cam://opencamera?setID=S1", "New suit", "Try it", "S7"));

            // setup runs create, start and resume, so the routing has happened before the
            // assertions.
            PushSchemeActivity activity = Robolectric.buildActivity(PushSchemeActivity.class, tap).setup().get();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SelfieCameraActivity.class.getName(), next.getComponent().getClassName());
            // The suit id comes from the S7 argument, not from the S1 in the URI.
            assertEquals("S7", next.getStringExtra("EXTRA_KEY_OXYGEN_SUIT_ID"));
            assertTrue(next.getBooleanExtra("EXTRA_KEY_FROM_PUSH", false));
            // The entry screen finishes itself once it has started the next screen.
            assertTrue(activity.isFinishing());

            // The click report is awaited and must carry task id 42 and channel 1.
            Idle.until("click report", () -> !server.getRequests(PushServer.PATH_CLICKED).isEmpty());
            Map<String, String> click = server.getRequests(PushServer.PATH_CLICKED).get(0);
            assertEquals("42", click.get("task_id"));
            assertEquals("1", click.get("channel"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void feedbackMessageTapOpensFeedback() throws Exception {
        // The notification of a feedback message is found under id 100.
        Intent tap = tapIntent(100, PushTesting.payload("8", "o2cam://feedback", "", "", null));

        PushSchemeActivity activity = Robolectric.buildActivity(PushSchemeActivity.class, tap).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extral_push", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryWithoutMessageOpensHome() {
        // A bare intent carries no message, so the entry falls back to the camera with no suit.
        PushSchemeActivity activity = Robolectric.buildActivity(PushSchemeActivity.class, new Intent()).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfieCameraActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("EXTRA_KEY_OXYGEN_SUIT_ID"));
        // Reading EXTRA_KEY_FROM_PUSH with a default of true means this passes only if the extra
        // is present and set to false.
        assertFalse(next.getBooleanExtra("EXTRA_KEY_FROM_PUSH", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnNotificationShownByPushServiceOpensEntryScreen() throws Exception {
        // ACTION_CLICK stands for a tap on a notification the push service drew itself, so no
        // notification is waited for.
        PushTesting.deliver(MeituPushReceiver.ACTION_CLICK,
                PushTesting.payload("9", "o2cam://opencamera?setID=S2", "Title", "Text", null));
        // Idling the main looper delivers the broadcast, so the intent it starts is recorded on
        // the application.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("o2cam://opencamera?setID=S2", next.getDataString());
        assertEquals(PushSchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // The start comes from a non-activity context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("S2", next.getStringExtra("setID"));
    }

    /** Delivers the message and returns what a tap on its notification starts. */
    private Intent tapIntent(int notificationId, String payload) throws Exception {
        PushTesting.deliver(MeituPushReceiver.ACTION_PUSH, payload);
        Idle.until("notification", () -> shadowOf(PushTesting.notifications()).getNotification(notificationId) != null);
        Notification notification = shadowOf(PushTesting.notifications()).getNotification(notificationId);
        // getSavedIntent returns the intent the PendingIntent wraps, so the activity is built with
        // exactly what a tap would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
