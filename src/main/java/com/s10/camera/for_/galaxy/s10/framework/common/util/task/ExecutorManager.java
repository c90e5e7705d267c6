/*
 * Holds three lazily created ExecutorProvider singletons (cached, single and default) and picks
 * one for background work. Each getter uses double-checked locking on the class monitor with
 * volatile fields, so each provider is built at most once, even when several threads request it
 * first. getBestPool checks isParallel in the order single, cached, default and returns the first
 * provider that reports true, falling back to the single provider.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor.CachedExecutorProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor.DefaultExecutorProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor.SingleExecutorProvider;

import java.util.concurrent.Executor;

/**
 * 统一管理
 */

public class ExecutorManager {

    private static volatile ExecutorProvider cachedPool;
    private static volatile ExecutorProvider singlePool;
    private static volatile ExecutorProvider defaultPool;

    public static Executor getDefaultExecutor() {
        return getDefaultPool().getExecutor();
    }

    public static ExecutorProvider getDefaultPool() {
        // The outer null check avoids the lock once the provider exists; the inner check, under
        // the lock, stops two threads that both saw null from each building one.
        if (defaultPool == null) {
            synchronized (ExecutorManager.class) {
                if (defaultPool == null) {
                    defaultPool = new DefaultExecutorProvider();
                }
            }
        }
        return defaultPool;
    }

    public static ExecutorProvider getCachedPool() {
        if (cachedPool == null) {
            synchronized (ExecutorManager.class) {
                if (cachedPool == null) {
                    cachedPool = new CachedExecutorProvider();
                }
            }
        }
        return cachedPool;
    }

    public static Executor getSingleExecutor() {
        return getSinglePool().getExecutor();
    }

    public static ExecutorProvider getSinglePool() {
        if (singlePool == null) {
            synchronized (ExecutorManager.class) {
                if (singlePool == null) {
                    singlePool = new SingleExecutorProvider();
                }
            }
        }
        return singlePool;
    }

    public static ExecutorProvider getBestPool() {
        if (getSinglePool().isParallel()) {
            return getSinglePool();
        }

        if (getCachedPool().isParallel()) {
            return getCachedPool();
        }

        if (getDefaultPool().isParallel()) {
            return getDefaultPool();
        }
        return getSinglePool();
    }
}
