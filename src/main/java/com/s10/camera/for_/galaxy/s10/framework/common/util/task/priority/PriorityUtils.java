package com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority;

/**
 * Task priorities: levels 0..4 map to values 0, 25, 50, 75, 100 (a lower value runs earlier, and
 * a value below 25 keeps running when the task's host stops). Level 3 is the default.
 */
public class PriorityUtils {

    public static final int DEFAULT_LEVEL = 3;
    private static final int STEP = 25;
    private static final int MAX_LEVEL = 4;

    /** The level itself when it is a known level, else the default level. */
    public static int resolvePriority(int level) {
        return level >= 0 && level <= MAX_LEVEL ? level : DEFAULT_LEVEL;
    }

    /** The priority value of a level (out-of-range levels are clamped). */
    public static int toPriority(int level) {
        return Math.max(0, Math.min(MAX_LEVEL, level)) * STEP;
    }

    /** A priority value kept within 0..100. */
    public static int normalize(int priority) {
        return Math.max(0, Math.min(MAX_LEVEL * STEP, priority));
    }
}
