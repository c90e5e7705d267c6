/*
 * A named Runnable that carries a priority. run passes the name to TaskTracer.trace and then calls
 * the subclass's doWork. The elapsed milliseconds are computed and passed on in finally, even when
 * doWork throws.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor.TaskTracer;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority.PriorityUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority.Prioritized;

public abstract class NamedPriorityTask implements Prioritized, Runnable {
    private static final String TAG = "a";

    /**
     * Default used when setPriority is never called.
     */
    private int priority = 75;
    private String name;

    public NamedPriorityTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPriority(int priority) {
        // Every requested value passes through PriorityUtils.normalize before it is stored, so
        // getPriority returns the normalized value.
        priority = PriorityUtils.normalize(priority);
        this.priority = priority;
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
            doWork();
        } finally {
            Debug.a(TAG, "execute the [" + name + "] use time -> [" + (System.currentTimeMillis() - startTime) + "ms]");
        }
    }
}
