package com.renvozo.library.analytics.core;

import android.content.Context;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;

/**
 * Stand-in for the analytics SDK's upload scheduler: nothing is scheduled (no upload server);
 * its observer notes the start.
 */
public class UploadScheduler {

    private final Context context;
    private boolean started;

    public UploadScheduler(Context context) {
        this.context = context;
    }

    public StartupObserver getObserver() {
        return new StartupObserver() {
            @Override
            public void onStartup(SdkContext sdkContext) {
                started = true;
            }
        };
    }
}
