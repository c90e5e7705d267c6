package com.s10.camera.for_.galaxy.s10.common.mtpush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A push rings and vibrates at most once an hour, and only between 9:00 and 24:00. (On Android O
 * and later the notification channel decides the sound instead: NotificationCompat drops the
 * defaults of a notification that has a channel.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushRateLimiterTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private final TimeZone originalZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(originalZone);
    }

    @Test
    public void ringsAtMostHourlyAndOnlyByDay() {
        setLocalHour(12);
        assertTrue(PushRateLimiter.shouldPush());
        assertFalse(PushRateLimiter.shouldPush());

        prefs().edit().putLong("KEY_RING_TONG_PUSH_TIME", System.currentTimeMillis() - HOUR - 60_000).commit();
        assertTrue(PushRateLimiter.shouldPush());
        // A last ring in the future (the clock was turned back) does not silence pushes.
        prefs().edit().putLong("KEY_RING_TONG_PUSH_TIME", System.currentTimeMillis() + HOUR).commit();
        assertTrue(PushRateLimiter.shouldPush());

        setLocalHour(3);
        prefs().edit().clear().commit();
        assertFalse(PushRateLimiter.shouldPush());
        // A silent night push does not use up the next ring.
        setLocalHour(10);
        assertTrue(PushRateLimiter.shouldPush());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MTPushInfoKeeper", Context.MODE_PRIVATE);
    }

    /** A time zone in which it is now the given hour. */
    private static void setLocalHour(int hour) {
        int utcHour = (int) ((System.currentTimeMillis() / HOUR) % 24);
        int offsetHours = ((hour - utcHour) % 24 + 24) % 24;
        if (offsetHours > 12) {
            offsetHours -= 24;
        }
        TimeZone.setDefault(new SimpleTimeZone(offsetHours * (int) HOUR, "Test"));
    }
}
