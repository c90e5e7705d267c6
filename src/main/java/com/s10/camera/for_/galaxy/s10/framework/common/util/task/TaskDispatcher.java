/*
 * Singleton entry point that wraps a SyncTask, with an optional TaskCallback, in a TaskRunner and
 * starts it on the executor of ExecutorManager.getBestPool.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import android.support.annotation.NonNull;

public class TaskDispatcher {
    private static final String TAG = "c";

    private boolean initialized;

    private static TaskDispatcher instance;

    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }

        return instance;
    }

    public void submit(@NonNull SyncTask task) {
        // Without a callback the runner still posts its outcome messages, but the handler drops
        // them.
        dispatch(new TaskRunner(task));
    }

    public void submit(@NonNull SyncTask task, TaskCallback taskCallback) {
        dispatch(new TaskRunner(task, taskCallback));
    }

    public void dispatch(TaskRunner taskRunner) {
        if (!initialized) {
            markInitialized();
        }

        // A null runner is ignored, after the initialized flag has already been set.
        if (taskRunner == null) {
            return;
        }
        taskRunner.execute(ExecutorManager.getBestPool().getExecutor());
    }

    public void markInitialized() {
        initialized = true;
    }
}
