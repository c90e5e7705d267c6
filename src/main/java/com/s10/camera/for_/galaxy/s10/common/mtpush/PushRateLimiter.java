/*
 * Decides whether a notification may ring and vibrate. It allows this only from 9:00 to 23:59
 * local time and at most once per hour, and it stores the last allowed time in shared preferences.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import java.util.Calendar;

/**
 * 避免响铃乃至振动，或许用户会被过多的打扰
 *
 * 策略如下：上次响铃到这次响铃的间隔超过1小时，且只在9时至24时之间进行
 *
 */
public class PushRateLimiter {

    private static final String KEY_RING_TONG_PUSH_TIME = "KEY_RING_TONG_PUSH_TIME";//上次响铃时间

    /**
     * 是否应该响铃乃至振动
     */
    public static boolean shouldPush() {
        long currentTimestamp = System.currentTimeMillis();
        // 在什么时间不应该提示音乃至振动
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(System.currentTimeMillis());
        int hour = currentCal.get(Calendar.HOUR_OF_DAY);
        //forbidden shake nor ring during 0:00am to 9:00am.
        if (hour < 9 || hour > 23) {
            return false;
        }

        //两次提示之间间隔超过一个小时（上次时间在未来时也提示）
        long lastPushTime = loadLastPushTime();
        long interval = currentTimestamp - lastPushTime;
        // A stored time in the future, giving a negative interval, also passes. For example, with
        // the last time at 10:00, a call at 10:30 is refused, while one at 11:01 is allowed and
        // becomes the new last time. The first call ever reads the default 0, so it passes.
        boolean safeInterval = interval < 0 || interval > 60 * 60 * 1000;
        if (safeInterval) {
            saveLastPushTime(currentTimestamp);
            return true;
        } else {
            return false;
        }
    }

    private static long loadLastPushTime() {
        return com.renvozo.library.util.d.SharedPreferencesUtils.get("MTPushInfoKeeper",
                KEY_RING_TONG_PUSH_TIME, 0L);
    }

    private static void saveLastPushTime(long currentTime) {
        com.renvozo.library.util.d.SharedPreferencesUtils.put("MTPushInfoKeeper",
                KEY_RING_TONG_PUSH_TIME, currentTime);
    }
}
