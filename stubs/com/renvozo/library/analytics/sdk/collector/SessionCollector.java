package com.renvozo.library.analytics.sdk.collector;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

import java.util.UUID;

/**
 * Stand-in for the analytics SDK's session collector: a new session id per process start.
 */
public class SessionCollector implements StartupObserver {

    @Override
    public void onStartup(SdkContext context) {
        context.getStorage().put(StorageKeys.SESSION_ID, UUID.randomUUID().toString());
    }
}
