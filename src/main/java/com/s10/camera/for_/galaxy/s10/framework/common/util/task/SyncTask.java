/*
 * A named Callable whose call runs doInBackground and tracks its state; TaskRunner reads that
 * state to decide whether to post the result.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import android.os.Process;

import java.util.concurrent.Callable;

public abstract class SyncTask implements Callable<Object> {
    private String name;

    public SyncTask(String name) {
        this.name = name;
    }

    //用户重写这个函数
    public abstract Object doInBackground();

    public String getName() {
        return name;
    }

    public enum StateEnum {
        WAIT,
        RUNNING,
        SUCCESS,
        FAIL,
        CANCEL
    }

    private StateEnum state = StateEnum.WAIT;

    public StateEnum getState() {
        return state;
    }

    private int priority = 10;


    @Override
    public Object call() {
        if (state == StateEnum.WAIT) {
            state = StateEnum.RUNNING;
        }

        // The fixed value 10 goes to Process.setThreadPriority for the worker thread and is not
        // reset afterward.
        Process.setThreadPriority(priority);
        Object ret = doInBackground();

        // Only a call that started in WAIT reaches SUCCESS with its result; a second call finds
        // SUCCESS and returns null, and a throwing doInBackground leaves RUNNING.
        if (state == StateEnum.RUNNING) {
            state = StateEnum.SUCCESS;
        } else {
            ret = null;
        }

        return ret;
    }
}
