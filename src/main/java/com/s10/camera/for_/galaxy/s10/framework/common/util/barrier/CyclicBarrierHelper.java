/*
 * Runs two suppliers in parallel as background tasks and reports both results together through one
 * ResultCallback. Each task that succeeds stores its result and decrements a shared counter that
 * starts at 2. Only the decrement that reaches 0 invokes onResult, so the callback sees both
 * values once both tasks have finished. A supplier that throws goes straight to onError (first) or
 * onFailure (second) and skips the countdown, so onResult is not delivered for that run. The lock,
 * waiting and blocking fields let the launching thread wait for completion when blocking is set.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.barrier;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.async.BackgroundTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.async.TaskBuilder;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 循环屏障的帮助类
 */
public class CyclicBarrierHelper<T, R> {
    private static final String TAG = "c";

    private ResultCallback<T, R> callback;

    /**
     * Monitor shared by awaitCompletion and signalCompletion; waiting records whether a thread is
     * parked on it, so a signal with no waiter does nothing.
     */
    private final Object lock = new Object();
    // 是否正在等待
    private boolean waiting = false;
    // 是否堵塞
    private boolean blocking = false;
    // 运行周期变量，用来表示任务总运行耗时
    private final long startTime = System.currentTimeMillis();
    // 是否已经运行
    private volatile boolean running = false;

    // 循环屏障计数入口
    private volatile AtomicInteger remaining = new AtomicInteger(2);

    // 第一个执行任务的结果
    private T firstResult;
    // 第二个执行任务的结果
    private R secondResult;

    /**
     * 第一个供应层
     */
    private Supplier<T> firstSupplier;

    /**
     * 第二个供应层
     */
    private Supplier<R> secondSupplier;

    private CyclicBarrierHelper(Supplier<T> first, Supplier<R> second, ResultCallback<T, R> callback) {
        this.callback = callback;
        this.firstSupplier = first;
        this.secondSupplier = second;
    }

    /**
     * 执行任务
     */
    public static <T, R> void execute(Supplier<T> first, Supplier<R> second, ResultCallback<T, R> callback) {
        if (callback != null && first != null && second != null) {
            new CyclicBarrierHelper<>(first, second, callback).launchTasks();
        }
    }

    /**
     * 任务执行完成之后回调
     */
    private void onTaskFinished() {

        // decrementAndGet is atomic, so when both tasks finish at once exactly one of them sees 0:
        // the first takes 2 to 1 and returns early, and the second takes 1 to 0 and delivers.
        int val = remaining.decrementAndGet();

        if (val > 0) {
            return;
        }

        // An exception from the callback is caught here, so signalCompletion in finally still runs
        // and a waiting launcher is released.
        try {

            Debug.c(TAG, "run: ICyclicBarrierResult start.");

            long resultFirstTime = System.currentTimeMillis();

            if (callback != null) {
                callback.onResult(firstResult, secondResult);
            }

            Debug.a(TAG, "run: ICyclicBarrierResult cast " + (System.currentTimeMillis() - resultFirstTime));
            Debug.a(TAG, "run: All cast " + (System.currentTimeMillis() - startTime));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            signalCompletion();
        }
    }

    /**
     * 启动任务
     */
    private void launchTasks() {
        // running is set once and never cleared, so each instance can launch only once.
        if (running) {
            throw new RuntimeException("CyclicBarrierHelper has running!!!");
        }

        running = true;
        Debug.c(TAG, "execute: action start.");

        TaskBuilder.create(new BackgroundTask("CyclicBarrierAction1") {
            @Override
            protected void doInBackground() {
                try {
                    Debug.c(TAG, "run: CyclicBarrierAction1 start.");
                    long animeFirstTime = System.currentTimeMillis();
                    // Written on the worker thread and read in onTaskFinished by whichever task
                    // decrements last.
                    firstResult = firstSupplier.get();
                    Debug.a(TAG, "run: CyclicBarrierAction1 cast " + (System.currentTimeMillis() - animeFirstTime));
                    onTaskFinished();
                } catch (Throwable e) {
                    // A throwing first supplier is reported through onError and never decrements
                    // remaining, so the combined onResult does not arrive; signalCompletion still
                    // releases any waiter.
                    if (callback != null) {
                        callback.onError(e);
                    }
                    signalCompletion();
                }
            }
        }).setExecutor(ExecutorManager.getBestPool()).execute();

        TaskBuilder.create(new BackgroundTask("CyclicBarrierAction2") {
            @Override
            protected void doInBackground() {
                try {
                    Debug.c(TAG, "run: CyclicBarrierAction2 start.");
                    long animeSecondTime = System.currentTimeMillis();
                    secondResult = secondSupplier.get();
                    Debug.a(TAG, "run: CyclicBarrierAction2 cast " + (System.currentTimeMillis() - animeSecondTime));
                    onTaskFinished();
                } catch (Throwable e) {
                    // Errors from the second supplier go to onFailure instead, which BaseCallback
                    // passes as its fourth argument.
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    signalCompletion();
                }
            }
        }).setExecutor(ExecutorManager.getBestPool()).execute();

        // Returns at once unless blocking is set; otherwise the launching thread waits on lock
        // after both tasks are queued.
        awaitCompletion();
    }

    /**
     * 等待
     */
    private void awaitCompletion() {
        if (blocking) {
            synchronized (lock) {
                try {
                    waiting = true;
                    // The InterruptedException is swallowed, so an interrupt simply ends the wait
                    // early.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 触发完成的信号
     */
    private void signalCompletion() {
        if (blocking) {
            synchronized (lock) {
                if (waiting) {
                    // notify wakes the single waiter, and clearing waiting makes any later signal
                    // do nothing.
                    lock.notify();
                    waiting = false;
                }
            }
        }
    }
}
