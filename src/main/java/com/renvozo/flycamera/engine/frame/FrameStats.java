/*
 * Measures labelled intervals in wall-clock milliseconds: markStart stores a start time, and
 * markEnd turns it into a duration and drops the start. A markEnd without a matching start does
 * nothing, and getDurations returns the live map.
 */
package com.renvozo.flycamera.engine.frame;

import java.util.HashMap;
import java.util.Map;

/**
 * Record Timestamp
 */
public class FrameStats {
    /**
     * Static switch shared by all instances; while false, every method except getDurations does
     * nothing.
     */
    public static boolean enabled;

    private Map<String, Long> durations = new HashMap<String, Long>();
    private Map<String, Long> startTimes = new HashMap<String, Long>();

    public Map<String, Long> getDurations() {
        return durations;
    }

    public void markStart(String label) {
        if (enabled) {
            startTimes.put(label, System.currentTimeMillis());
        }
    }

    public void clear() {
        if (enabled) {
            durations.clear();
            startTimes.clear();
        }
    }


    public void markEnd(String label) {
        if (enabled) {
            Long start = startTimes.get(label);
            if (start != null) {
                durations.put(label, System.currentTimeMillis() - start);
                startTimes.remove(label);
            }
        }
    }

}
