package com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor;

import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorProvider;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Grows a thread per waiting task and lets idle threads go after a minute.
 */
public class CachedExecutorProvider implements ExecutorProvider {
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    @Override
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    @Override
    public boolean isParallel() {
        return true;
    }
}
