/*
 * Static logging gate that writes to Android Log under one fixed tag, with the caller's tag in
 * brackets before the message. It is off until setEnabled(true). One lastLogTime is shared by
 * every level and tag, so a throttled call is dropped if any message was logged within its
 * interval; an interval of 0 passes unless the clock moved backwards.
 */
package com.renvozo.flycamera.log;

import android.util.Log;

public class Logger2 {

    private static boolean enabled;
    private static long lastLogTime = 0;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String tag, String msg) {
        debugThrottled(tag, msg, 0);
    }

    public static void debugThrottled(String tag, String msg, long interval) {
        if (enabled) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastLogTime >= interval) {
                lastLogTime = curTime;
                Log.d("MTFlyCameraSDK", "[" + tag + "] " + msg);
            }
        }
    }

    public static void warn(String tag, String msg) {
        warnThrottled(tag, msg, 0);
    }

    public static void warnThrottled(String tag, String msg, int interval) {
        if (enabled) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastLogTime >= interval) {
                lastLogTime = curTime;
                Log.w("MTFlyCameraSDK", "[" + tag + "] " + msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        errorThrottled(tag, msg, 0);
    }

    public static void errorThrottled(String tag, String msg, long interval) {
        if (enabled) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastLogTime >= interval) {
                lastLogTime = curTime;
                Log.e("MTFlyCameraSDK", "[" + tag + "] " + msg);
            }
        }
    }
}
