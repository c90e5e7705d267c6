package com.renvozo.library.analytics.sdk.observer;

import android.app.Activity;

/**
 * Stand-in for the analytics SDK's page hook: told when an activity comes to the front or leaves.
 */
public interface ActivityObserver {
    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
