/*
 * An EventInfo with a shorter constructor that fixes category 1 and event type 0, leaving the id,
 * timestamp and params to the caller.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.observer.event.EventInfo;

public final class AnalyticsEvent extends EventInfo {
    public AnalyticsEvent(int category, int eventType, String eventId, long currentTimeMillis, EventInfo.Param... args) {
        super(category, eventType, eventId, currentTimeMillis, args);
    }

    public AnalyticsEvent(String eventId, long currentTimeMillis, EventInfo.Param... args) {
        this(1, 0, eventId, currentTimeMillis, args);
    }
}
