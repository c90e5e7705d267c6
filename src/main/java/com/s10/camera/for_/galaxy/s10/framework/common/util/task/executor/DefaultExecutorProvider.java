/*
 * Supplies one shared fixed-size pool. Its queued tasks come out in the order set by a priority
 * comparator, not in arrival order, and it reports itself as parallel.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor;

import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority.LimitedPriorityBlockingQueue;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority.PriorityComparator;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool, one thread per core, whose waiting tasks are taken by priority (lower first).
 */
public class DefaultExecutorProvider implements ExecutorProvider {
    /**
     * A single-core device still gets two threads, and an eight-core device gets eight. Core and
     * maximum sizes are equal, so the pool never grows beyond this.
     */
    private static final int THREADS = Math.max(2, Runtime.getRuntime().availableProcessors());

    @SuppressWarnings("unchecked")
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 30L, TimeUnit.SECONDS,
            new LimitedPriorityBlockingQueue<Runnable>(PriorityComparator.getInstance()));

    @Override
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    @Override
    public boolean isParallel() {
        return true;
    }
}
