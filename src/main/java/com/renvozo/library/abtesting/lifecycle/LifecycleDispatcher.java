/*
 * Turns per-activity callbacks into app-level events by counting activities. createdCount drives
 * onAppStart and onAppStop, and startedCount drives onAppResume and onAppPause. Both counters
 * change only under lock. The recreating flag stops a configuration change, which destroys and
 * recreates the last activity, from being reported as a stop followed by a new start. Each app
 * event goes, in insertion order, to every non-null listener added through addListener.
 */
package com.renvozo.library.abtesting.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.library.abtesting.ABTestingLogger;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks, AppLifecycleListener {
    private final Object lock = new Object();
    /**
     * -1 means not yet counted. The first created or started callback lifts the counter to 0
     * before incrementing it, so the first activity brings it to 1 and fires the app event.
     */
    private int startedCount = -1;
    private int createdCount = -1;
    /**
     * Set when the last activity is destroyed only to be recreated for a configuration change.
     */
    private boolean recreating = false;

    /**
     * Duplicates are allowed. A listener added twice receives each event twice.
     */
    private List<AppLifecycleListener> listeners = new ArrayList<>();

    /**
     * Counting starts with the first activity callback after this registration. Activities created
     * earlier are not included in either counter.
     */
    public LifecycleDispatcher(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onAppStart() {
        ABTestingLogger.log("ApplicationLifecycle", "onAppStart: ");
        for (AppLifecycleListener listener : listeners) {
            if (listener != null) {
                listener.onAppStart();
            }
        }
    }

    public void addListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAppResume() {
        ABTestingLogger.log("ApplicationLifecycle", "onAppResume: ");
        for (AppLifecycleListener listener : listeners) {
            if (listener != null) {
                listener.onAppResume();
            }
        }
    }

    @Override
    public void onAppPause() {
        ABTestingLogger.log("ApplicationLifecycle", "onAppPause: ");
        for (AppLifecycleListener listener : listeners) {
            if (listener != null) {
                listener.onAppPause();
            }
        }
    }

    @Override
    public void onAppStop() {
        ABTestingLogger.log("ApplicationLifecycle", "onAppStop: ");
        for (AppLifecycleListener listener : listeners) {
            if (listener != null) {
                listener.onAppStop();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (lock) {
            if (createdCount == -1) {
                createdCount = 0;
            }
            createdCount++;

            // Trace for a rotation of the only activity: the destroy takes the count from 1 to 0
            // and sets recreating; the new activity takes it back to 1 and clears the flag instead
            // of calling onAppStart.
            if (createdCount == 1) {
                if (recreating) {
                    recreating = false;
                } else {
                    onAppStart();
                }
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (lock) {
            createdCount--;
            // Fires only when the count returns to exactly zero outside a configuration change.
            if (createdCount == 0) {
                if (activity.isChangingConfigurations()) {
                    recreating = true;
                } else {
                    onAppStop();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (lock) {
            if (startedCount == -1) {
                startedCount = 0;
            }
            startedCount++;

            // When activity A opens B, B starts (count 2) before A stops (count 1), so neither
            // pause nor resume fires. Only leaving every activity drops the count to 0.
            if (startedCount == 1) {
                onAppResume();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (lock) {
            startedCount--;
            if (startedCount == 0) {
                // Listeners run while lock is held, so a slow listener holds up the counting for
                // the next activity callback.
                onAppPause();
            }
        }
    }
}
