package com.renvozo.library.analytics.sdk.callback;

import com.renvozo.library.analytics.sdk.observer.event.EventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics SDK's event channel: keeps every event posted to it, in order (there
 * is no upload server here).
 */
public class EventSink {

    private final List<EventInfo> events = Collections.synchronizedList(new ArrayList<EventInfo>());

    public void post(EventInfo event) {
        events.add(event);
    }

    public List<EventInfo> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
