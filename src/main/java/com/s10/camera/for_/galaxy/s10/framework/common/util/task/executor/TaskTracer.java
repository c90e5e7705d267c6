package com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor;

import com.renvozo.library.util.Debug.Debug;

/**
 * Logs which named task starts on which thread.
 */
public class TaskTracer {

    public static void trace(String name) {
        Debug.d("TaskTracer", "run [" + name + "] on " + Thread.currentThread().getName());
    }
}
