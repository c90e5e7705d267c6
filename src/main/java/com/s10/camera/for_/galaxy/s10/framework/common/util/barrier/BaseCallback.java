/*
 * Turns the three ResultCallback entry points into one four-argument onResult, so a subclass
 * handles success and both kinds of failure in one place. Each failure prints its stack trace
 * before it arrives, with both results null.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.barrier;

import android.support.annotation.Nullable;

/**
 * 简单封装回调
 */
public abstract class BaseCallback<T, R> implements ResultCallback<T, R> {

    @Override
    public void onResult(@Nullable T first, @Nullable R second) {
        onResult(first, second, null, null);
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        onResult(null, null, e, null);
    }


    @Override
    public void onFailure(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
        onResult(null, null, null, throwable);
    }

    /**
     * Each call fills one group: both results on success, e after onError, or throwable after
     * onFailure.
     */
    public abstract void onResult(@Nullable T first, @Nullable R second, @Nullable Throwable e, @Nullable Throwable throwable);
}
