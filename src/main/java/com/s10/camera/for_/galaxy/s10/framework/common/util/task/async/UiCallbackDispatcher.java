/*
 * Forwards task notices to the main thread. It uses the full TaskCallback if one is set, or else
 * the matching single-purpose callback. The finished flag makes success or error report at most
 * once, and suppresses any later start or finish. clear drops queued posts and all listener
 * references.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class UiCallbackDispatcher<T> implements TaskCallback<T> {

    private TaskCallback<T> callback;


    private SimpleCallback startCallback;

    private SimpleCallback endCallback;

    private TaskMarker cancelMarker;

    private ResultCallback<T> resultCallback;

    private ResultCallback<String> errorCallback;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by the first onSuccess or onError, or by clear.
     */
    private volatile AtomicBoolean finished = new AtomicBoolean(false);


    @Override
    public void onStart() {

        // Only checks the flag, so start does not block a later success or error.
        if (finished.get()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                } else if (startCallback != null) {
                    startCallback.call();
                }
            }
        });
    }

    @Override
    public void onSuccess(final T result) {

        // The compare-and-set lets only the first of onSuccess and onError post; any later call
        // returns.
        if (!finished.compareAndSet(false, true)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                } else if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                // After delivery, clear also removes posts still queued behind this one, such as a
                // later onFinish.
                clear();
            }
        });
    }

    @Override
    public void onError(final String error) {
        // It shares the flag with onSuccess, so success and error exclude each other.
        if (!finished.compareAndSet(false, true)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(error);
                } else if (errorCallback != null) {
                    errorCallback.onResult(error);
                }
                clear();
            }
        });
    }

    @Override
    public void onFinish() {
        // No finish notice is posted after a success, an error or clear.
        if (finished.get()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                } else if (endCallback != null) {
                    endCallback.call();
                }
            }
        });
    }


    public void clear() {
        finished.set(true);
        // Passing null removes every pending runnable on this handler, and the listeners are read
        // only when a runnable runs.
        handler.removeCallbacksAndMessages(null);
        callback = null;
        startCallback = null;
        endCallback = null;
        cancelMarker = null;
        resultCallback = null;
        errorCallback = null;
    }
}
