/*
 * Exercises the push pipeline end to end with a local PushServer and the PushTesting helpers. Each
 * test waits for push to have started, then feeds messages either through the server or straight
 * to the push receiver. Notifications are read by id from the shadow notification manager, and
 * their content intents are resolved to check that they target PushSchemeActivity. flushDispatcher
 * drains the main looper and the single executor so a test can assert that nothing was shown.
 * MarkerSubscriber records the EventBus Marker events that a feedback message posts while the app
 * is in front.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;

import com.renvozo.pushkit.PushConfig;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.server.PushServer;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.common.mtpush.activity.PushSchemeActivity;
import com.s10.camera.for_.galaxy.s10.event.Marker;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.PushTesting;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A push message from the push server becomes a notification whose tap opens the push entry screen;
 * while the app is in front with the screen on, a feedback message only tells the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;

    @Before
    public void awaitPushStart() throws Exception {
        // Every test starts from the application returned once the push start at launch has gone
        // through.
        app = PushTesting.awaitPushStarted();
    }

    @Test
    public void startUploadsTokenAndServerMessageBecomesNotification() throws Exception {
        PushServer server = new PushServer().start();
        try {
            // Pointing the strategy host at the local server before onCreate makes this restart
            // fetch its strategy there, which leads to the token upload awaited below.
            app.getSharedPreferences(PushConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(PushConfig.KEY_STRATEGY_HOST, server.getBaseUrl()).commit();
            ((OxygenApplication) app).onCreate();

            Idle.until("token upload", () -> !server.getRequests(PushServer.PATH_TOKEN_UPLOAD).isEmpty());
            Map<String, String> upload = server.getRequests(PushServer.PATH_TOKEN_UPLOAD).get(0);
            // The upload must carry channel 1, and the token it sends is the one used to address
            // the message.
            assertEquals("1", upload.get("channel"));
            String token = upload.get("device_token");
            assertFalse(token.isEmpty());

            // The message carries task id 42, the scheme URI with setID S1 and a separate S7
            // argument. The intent checks below show S7 becomes the setID extra while the URI
            // keeps S1.
            server.send(token, PushTesting.payload("42", "o2cam://opencamera?setID=S1", "New suit", "Try it now", "S7"));

            // An ordinary message is shown under notification id 1, while the feedback message in
            // a later test is shown under id 100.
            Idle.until("notification", () -> shadowOf(PushTesting.notifications()).getNotification(1) != null);
            Notification notification = shadowOf(PushTesting.notifications()).getNotification(1);
            assertEquals("New suit", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Try it now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("o2cam://opencamera?setID=S1", intent.getDataString());
            assertEquals("S7", intent.getStringExtra("setID"));
            // Resolving the saved intent through the package manager checks the manifest's intent
            // filter, not an explicit component.
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            assertEquals(PushSchemeActivity.class.getName(), target.activityInfo.name);

            // The ack is awaited on its own; it echoes task id 42 and the uploaded token.
            Idle.until("ack", () -> !server.getRequests(PushServer.PATH_ACK).isEmpty());
            Map<String, String> ack = server.getRequests(PushServer.PATH_ACK).get(0);
            assertEquals("42", ack.get("task_id"));
            assertEquals(token, ack.get("device_token"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedStrategyLeavesPushOff() throws Exception {
        PushServer server = new PushServer().start();
        try {
            // Strategy code 0 is a refusal: push must then neither upload a token nor store an API
            // host.
            server.setStrategyCode(0);
            app.getSharedPreferences(PushConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(PushConfig.KEY_STRATEGY_HOST, server.getBaseUrl()).commit();
            ((OxygenApplication) app).onCreate();
            ((OxygenApplication) app).onCreate();

            // Push starts one after another: once the second asked, the first has finished.
            Idle.until("two strategy requests", () -> server.getRequests(PushServer.PATH_STRATEGY).size() >= 2);
            assertTrue(server.getRequests(PushServer.PATH_TOKEN_UPLOAD).isEmpty());
            // An API host that was never stored reads back as the empty default.
            assertEquals("", app.getSharedPreferences(PushConfig.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(PushConfig.KEY_API_HOST, ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void attachmentImageIsShownInExpandedNotification() throws Exception {
        PushServer server = new PushServer().start();
        try {
            // A 64x32 solid red PNG is enough to serve as the attachment.
            Bitmap picture = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            JSONObject payload = new JSONObject(PushTesting.payload("5", "o2cam://opencamera", "Look", "A new suit", null));
            // Whatever putFile returns becomes the payload's attachment field; the file is then
            // fetched from files/suit.png.
            payload.put("attachment", server.putFile("suit.png", png.toByteArray()));

            // This message bypasses the server and goes straight to the push receiver.
            PushTesting.deliver(MeituPushReceiver.ACTION_PUSH, payload.toString());

            Idle.until("notification", () -> shadowOf(PushTesting.notifications()).getNotification(1) != null);
            // A set bigContentView shows the attachment was used for the expanded layout, and the
            // server saw exactly one fetch of the file.
            assertNotNull(shadowOf(PushTesting.notifications()).getNotification(1).bigContentView);
            assertEquals(1, server.getRequests("files/suit.png").size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void inFrontWithScreenOnFeedbackMessageOnlyTellsFeedbackScreen() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task whose top activity is this app's screen, together with an interactive
        // screen, stands for the app being in front with the screen on.
        task.topActivity = new ComponentName(app.getPackageName(), PushSchemeActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        MarkerSubscriber subscriber = new MarkerSubscriber();
        // The subscriber is registered only around delivery and flush, so only this message's
        // events are counted.
        EventBus.getDefault().register(subscriber);
        try {
            PushTesting.deliver(MeituPushReceiver.ACTION_PUSH, PushTesting.payload("7", "o2cam://feedback", "", "", null));
            // Flushing before unregistering lets the Marker arrive while the subscriber is still
            // registered.
            flushDispatcher();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        // The feedback message yields exactly one Marker and no notification at all.
        assertEquals(1, subscriber.markers.size());
        assertTrue(shadowOf(PushTesting.notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void messagesWithoutTextDryRunsAndForeignSchemesShowNothing() throws Exception {
        // These three messages must all be dropped: one has an empty title, one has dryrun
        // switched to 1, and one has a scheme prefix other than mtpushsdk.
        PushTesting.deliver(MeituPushReceiver.ACTION_PUSH, PushTesting.payload("1", "o2cam://opencamera", "", "no title", null));
        PushTesting.deliver(MeituPushReceiver.ACTION_PUSH,
                PushTesting.payload("2", "o2cam://opencamera", "Title", "Text", null).replace("dryrun=0", "dryrun=1"));
        PushTesting.deliver(MeituPushReceiver.ACTION_PUSH,
                PushTesting.payload("3", "o2cam://opencamera", "Title", "Text", null).replace("mtpushsdk:", "other:"));
        flushDispatcher();
        assertTrue(shadowOf(PushTesting.notifications()).getAllNotifications().isEmpty());

        // A feedback message needs no text of its own: it gets the app's.
        PushTesting.deliver(MeituPushReceiver.ACTION_PUSH, PushTesting.payload("4", "o2cam://feedback", "", "", null));
        flushDispatcher();
        // The feedback notification uses id 100, and its title comes from the app because the
        // message has none.
        Notification notification = shadowOf(PushTesting.notifications()).getNotification(100);
        assertNotNull(notification);
        assertEquals("O2Cam", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** Delivers pending broadcasts and lets the dispatcher's single pool and the main looper finish. */
    private static void flushDispatcher() throws Exception {
        // The first idle delivers broadcasts queued on the main looper, which may hand work to the
        // single executor.
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        // Because the single pool runs tasks in order, the latch opens only after the work queued
        // ahead of it.
        ExecutorManager.getSingleExecutor().execute(done::countDown);
        // Ten seconds bounds the wait, so a stuck pool fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The second idle runs whatever that work posted back to the main thread, such as showing
        // a notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class MarkerSubscriber {
        /**
         * EventBus's default mode delivers on the posting thread, and the test reads the list only
         * after flushing.
         */
        final List<Marker> markers = new ArrayList<>();

        @Subscribe
        public void onEvent(Marker marker) {
            markers.add(marker);
        }
    }
}
