package com.s10.camera.for_.galaxy.s10.testing;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.s10.camera.for_.galaxy.s10.common.mtpush.NotificationDispatcher;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Push messages as the push server sends them, and their delivery as the push SDK makes it (a
 * broadcast to the app's push receiver).
 */
public final class PushTesting {

    private PushTesting() {
    }

    /**
     * Waits until the start of this test's application has started push (its background task), and
     * drops the notification dispatcher an earlier test's application made.
     */
    public static Application awaitPushStarted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Idle.until("push start", () -> MeituPush.getContext() == app);
        Field instance = NotificationDispatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return app;
    }

    public static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A message payload; extraSetId may be null. */
    public static String payload(String id, String uri, String title, String desc, String extraSetId) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("sdk_uri", "mtpushsdk://message?task_type=1&dryrun=0");
        json.put("title", title);
        json.put("desc", desc);
        json.put("uri", uri);
        if (extraSetId != null) {
            json.put("extra", new JSONObject().put("setID", extraSetId).toString());
        }
        return json.toString();
    }

    /** Hands a payload to the app's push receiver as the push SDK does. */
    public static void deliver(String action, String payload) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        intent.putExtra(MeituPushReceiver.EXTRA_PAYLOAD, payload);
        app.sendBroadcast(intent);
    }
}
