package com.renvozo.library.analytics.upload;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;

/**
 * Stand-in for the analytics SDK's upload watcher: holds the listener upload results would go to
 * (no upload happens here).
 */
public class UploadObserver implements StartupObserver {

    private final UploadResultListener listener;

    public UploadObserver(UploadResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStartup(SdkContext context) {
    }
}
