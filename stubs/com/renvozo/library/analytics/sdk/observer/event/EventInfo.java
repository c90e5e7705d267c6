package com.renvozo.library.analytics.sdk.observer.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event record: category, type, id, time and parameters.
 */
public class EventInfo {

    public final int category;
    public final int eventType;
    public final String eventId;
    public final long time;
    public final Param[] params;

    public EventInfo(int category, int eventType, String eventId, long time, Param... params) {
        this.category = category;
        this.eventType = eventType;
        this.eventId = eventId;
        this.time = time;
        this.params = params == null ? new Param[0] : params;
    }

    public Map<String, String> getParamMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Param param : params) {
            map.put(param.key, param.value);
        }
        return map;
    }

    public static class Param {
        public final String key;
        public final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
