package com.renvozo.library.analytics.sdk.collector;

import android.content.Context;

import com.renvozo.library.analytics.sdk.content.AppState;
import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;

/**
 * Stand-in for the analytics SDK's app state collector: remembers whether the app is in front.
 */
public class AppStateCollector implements StartupObserver, AppState.Listener {

    private final Context context;
    private volatile boolean foreground;

    public AppStateCollector(Context context) {
        this.context = context;
    }

    @Override
    public void onStartup(SdkContext sdkContext) {
    }

    @Override
    public void onAppStateChanged(boolean foreground) {
        this.foreground = foreground;
    }
}
