/*
 * Sets up a BackgroundTask and optionally starts it. The constructor uses the application context,
 * a default priority of 3 and the best pool executor. build binds the task's lifecycle to a
 * fragment, an activity or a context, in that order of preference, then sets the priority. execute
 * runs build and then start.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority.PriorityUtils;

public class TaskBuilder {
    private Context context;
    private Fragment fragment;
    private FragmentActivity activity;
    private BackgroundTask task;
    private int priorityOverride;
    private int defaultPriority;


    private TaskBuilder(@NonNull BackgroundTask task) {

        this.context = BaseApplication.a().getApplicationContext();

        // A value of -1 means no override, so build resolves defaultPriority instead.
        this.priorityOverride = -1;

        this.defaultPriority = 3;

        this.task = task;

        // setExecutor on the builder replaces this default.
        this.task.setExecutor(ExecutorManager.getBestPool());
    }


    public static TaskBuilder create(@NonNull BackgroundTask task) {
        return new TaskBuilder(task);
    }


    public BackgroundTask build() {

        // The first non-null host wins. build can run again and rebinds each time.
        if (fragment != null) {
            task.bindToFragment(fragment);
        } else if (activity != null) {
            task.bindToActivity(activity);
        } else if (context != null) {
            task.bindToContext(context);
        } else {
            // This is reached only if all three hosts are null.
            throw new RuntimeException("fragment/activity/context all are null");
        }

        // Without an override, -1 selects PriorityUtils.resolvePriority(3), and the task's
        // setPriority then converts the result again through toPriority.
        task.setPriority(priorityOverride == -1 ?
                PriorityUtils.resolvePriority(defaultPriority) : priorityOverride);

        return task;
    }


    public TaskBuilder setExecutor(ExecutorProvider executor) {
        task.setExecutor(executor);
        return this;
    }


    public void execute() {
        build().start();
    }
}
