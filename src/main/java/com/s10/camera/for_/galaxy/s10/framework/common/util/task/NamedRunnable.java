/*
 * The same timed, traced run wrapper as NamedPriorityTask, but without a priority setter: the
 * private priority field has no writer, so getPriority returns 75 for every instance.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor.TaskTracer;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority.Prioritized;

public abstract class NamedRunnable implements Prioritized, Runnable {
    private static final String TAG = "d";

    private int priority = 75;
    private String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    public abstract void doWork();

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        try {
            TaskTracer.trace(name);
            // Exceptions from doWork propagate to whoever called run; only the timing step in
            // finally always runs.
            doWork();
        } finally {
            Debug.a(TAG, "execute the [" + name + "] use time -> [" + (System.currentTimeMillis() - startTime) + "ms]");
        }
    }
}
