package com.renvozo.library.analytics.client;

import android.app.Activity;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.ActivityObserver;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;

/**
 * Stand-in for the analytics SDK's Page observer: counts starts and page shows.
 */
public class PageObserver implements StartupObserver, ActivityObserver {

    private int starts;
    private int pages;

    @Override
    public void onStartup(SdkContext context) {
        starts++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        pages++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
}
