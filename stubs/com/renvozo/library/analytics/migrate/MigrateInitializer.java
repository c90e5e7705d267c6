package com.renvozo.library.analytics.migrate;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;

/**
 * Stand-in for the analytics SDK's data migration from older SDK versions (nothing to migrate).
 */
public class MigrateInitializer implements StartupObserver {

    @Override
    public void onStartup(SdkContext context) {
    }
}
