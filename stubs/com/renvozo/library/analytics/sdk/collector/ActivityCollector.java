package com.renvozo.library.analytics.sdk.collector;

import android.app.Activity;

import com.renvozo.library.analytics.sdk.observer.ActivityObserver;

/**
 * Stand-in for the analytics SDK's activity collector: remembers the activity in front.
 */
public class ActivityCollector implements ActivityObserver {

    private volatile String current;

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        current = null;
    }

    public String getCurrent() {
        return current;
    }
}
