package com.s10.camera.for_.galaxy.s10.framework.common.util.task.lifecycle;

/**
 * Told when the host a task is bound to starts, stops and is destroyed.
 */
public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroy();
}
