package com.renvozo.library.analytics.migrate;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;

/**
 * Stand-in for the analytics SDK's migration watcher (nothing to migrate).
 */
public class MigrateObserver implements StartupObserver {

    @Override
    public void onStartup(SdkContext context) {
    }
}
