/*
 * Covers the UI-thread notices for a task's start, success, error and finish, delivered by
 * UiCallbackDispatcher.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

import android.support.annotation.UiThread;

public interface TaskCallback<T> {

    @UiThread
    void onStart();


    @UiThread
    void onSuccess(T result);

    @UiThread
    void onError(String errMsg);


    @UiThread
    void onFinish();
}
