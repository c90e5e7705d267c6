package com.s10.camera.for_.galaxy.s10.framework.common.util;

import com.renvozo.library.analytics.AnalyticsEvent;
import com.renvozo.library.analytics.AnalyticsSetup;
import com.renvozo.library.analytics.sdk.observer.event.EventInfo;

import java.util.Map;

/**
 * Reports app events, with optional string parameters, to the analytics client started by
 * AnalyticsHelper; before that start they are dropped.
 */
public class EventLogger {

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        EventInfo.Param[] args;
        if (params == null) {
            args = new EventInfo.Param[0];
        } else {
            args = new EventInfo.Param[params.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                args[i++] = new EventInfo.Param(entry.getKey(), entry.getValue());
            }
        }
        AnalyticsSetup.trackEvent(new AnalyticsEvent(eventId, System.currentTimeMillis(), args));
    }

    public static void onEvent(String eventId) {
        logEvent(eventId);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        logEvent(eventId, params);
    }

    /** The device's analytics id; null before analytics has started. */
    public static String getGid() {
        return AnalyticsSetup.getGid();
    }
}
