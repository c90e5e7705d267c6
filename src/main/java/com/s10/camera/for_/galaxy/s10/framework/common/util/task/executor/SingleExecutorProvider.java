/*
 * Supplies a one-thread pool with an unbounded FIFO queue, so tasks run one at a time in
 * submission order. isParallel reports false.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor;

import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorProvider;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread: tasks run one after another, so it is never parallel.
 */
public class SingleExecutorProvider implements ExecutorProvider {
    /**
     * The single worker is a core thread, so it is kept while idle despite the zero keep-alive.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Override
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    @Override
    public boolean isParallel() {
        return false;
    }
}
