package com.s10.camera.for_.galaxy.s10.framework.common.util.task.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle of one host (activity, fragment or the application) as seen by its tasks.
 * Listeners added after the host started (or was destroyed) are told so at once.
 */
public class LifecycleManager {

    private final List<LifecycleListener> listeners = new ArrayList<>();
    private boolean started;
    private boolean destroyed;

    public synchronized void addListener(LifecycleListener listener) {
        listeners.add(listener);
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        }
    }

    public synchronized void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    synchronized void onStart() {
        started = true;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
    }

    synchronized void onStop() {
        started = false;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStop();
        }
    }

    synchronized void onDestroy() {
        destroyed = true;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
        listeners.clear();
    }

    /** The application's manager: always started, never stops. */
    static LifecycleManager alwaysStarted() {
        LifecycleManager manager = new LifecycleManager();
        manager.started = true;
        return manager;
    }
}
