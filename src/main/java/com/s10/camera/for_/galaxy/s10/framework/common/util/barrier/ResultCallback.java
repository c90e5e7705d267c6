/*
 * Callback for a paired run: both results together, or one task's Throwable.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.barrier;

/**
 * 循环屏障的结果回调
 */
public interface ResultCallback<T, R> {
    void onResult(T res1, R res2);

    void onError(Throwable throwable);

    void onFailure(Throwable throwable);
}
