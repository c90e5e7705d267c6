/*
 * Runs one SyncTask on a given Executor and delivers its outcome to a TaskCallback on the main
 * thread. execute wraps the task in a NamedFutureTask. That task's run records the start time and
 * renames the worker thread. Its done hook turns the finished future into a message: 1 carries the
 * result, 2 marks an exception, 3 marks cancellation. MessageHandler maps message 1 to onSuccess,
 * and 2 or 3 to onError.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.renvozo.library.util.Debug.Debug;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class TaskRunner {

    private static final String TAG = "b";
    private SyncTask task;
    private FutureTask<Object> future;

    private MessageHandler handler;
    private TaskCallback callback; // 任务回调

    private long startTime;

    /**
     * A FutureTask that keeps the task name it was created with, exposed through getName.
     */
    public static class NamedFutureTask extends FutureTask {
        private String name;

        NamedFutureTask(String name, @NonNull Callable callable) {
            super(callable);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Bound to the main looper, so callbacks run there. A pending message keeps its runner, so
     * the outcome still reaches the callback once the task itself is gone.
     */
    private static class MessageHandler extends Handler {
        private final TaskRunner owner;

        MessageHandler(TaskRunner owner) {
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {

            // With no callback, every message, failures included, is dropped.
            if (owner.callback == null) {
                return;
            }
            if (msg == null) {
                owner.callback.onError();
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj == null) {
                        owner.callback.onSuccess(null);
                    } else {
                        owner.callback.onSuccess(msg.obj);
                    }
                    break;
                // Exceptions and cancellation look the same to the callback, since onError takes
                // no arguments.
                case 2:
                case 3:
                    owner.callback.onError();
                    break;
                default:
                    break;
            }
        }
    }


    TaskRunner(SyncTask task) {
        handler = new MessageHandler(this);
        this.task = task;
    }

    TaskRunner(SyncTask task, TaskCallback callback) {
        handler = new MessageHandler(this);
        this.task = task;
        this.callback = callback;
    }

    private void postResult(Object result) {
        Message msg = handler.obtainMessage(1);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private void postFailure() {
        Message msg = handler.obtainMessage(2);
        handler.sendMessage(msg);
    }

    private void postCancel() {
        Message msg = handler.obtainMessage(3);
        handler.sendMessage(msg);
    }


    public void execute(@NonNull Executor e) {
        // Each execute builds a new future around the same SyncTask; on a second run the state is
        // already SUCCESS, so call returns null and done posts it, giving onSuccess(null).
        future = new NamedFutureTask(task.getName(), task) {
            @Override
            protected void done() {
                // done runs after the future completes, on the thread that finished or cancelled
                // it; cancellation is checked first because get would then throw
                // CancellationException.
                if (isCancelled()) {
                    postCancel();
                    return;
                }
                try {
                    // get does not block, because done runs only after completion; if
                    // doInBackground threw, get rethrows it wrapped in ExecutionException, and the
                    // catches below lead to postFailure.
                    Object res = get();
                    Debug.a(TAG, "execute the " + task.getName() + " task use time : " + (System.currentTimeMillis() - startTime));
                    if (task == null || task.getState() != SyncTask.StateEnum.SUCCESS) {
                        return;
                    }
                    postResult(res);
                    return;
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                } catch (ExecutionException ee) {
                    ee.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                postFailure();
            }

            @Override
            public void run() {
                // Set on the worker when it starts, so the time computed in done excludes time
                // spent queued in the executor.
                startTime = System.currentTimeMillis();
                // The pooled worker thread keeps this name after the task ends, since it is not
                // restored.
                Thread.currentThread().setName(task.getName());
                super.run();
            }
        };

        // 把任务提交到线程池
        e.execute(future);
    }
}
