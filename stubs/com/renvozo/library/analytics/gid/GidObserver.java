package com.renvozo.library.analytics.gid;

import android.app.Activity;

import com.renvozo.library.analytics.sdk.callback.IdCallback;
import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.ActivityObserver;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;

/**
 * Stand-in for the analytics SDK's gid observer: makes sure the global id exists at start and
 * tells the id listener.
 */
public class GidObserver implements StartupObserver, ActivityObserver {

    @Override
    public void onStartup(SdkContext context) {
        String gid = GidProvider.getInstance().obtain(context.getContext());
        IdCallback.Listener listener = context.getIdListener();
        if (listener != null) {
            listener.onIdUpdated(new IdCallback.Info(gid, 1));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
}
