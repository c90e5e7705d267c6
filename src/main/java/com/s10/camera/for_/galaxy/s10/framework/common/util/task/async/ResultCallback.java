/*
 * Receives a single value on the UI thread, either a result or error text.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

import android.support.annotation.UiThread;

public interface ResultCallback<T> {


    @UiThread
    void onResult(T result);
}
