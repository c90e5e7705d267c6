package com.renvozo.library.analytics.sdk.observer;

import com.renvozo.library.analytics.sdk.content.SdkContext;

/**
 * Stand-in for the analytics SDK's start hook: told once when the context is built.
 */
public interface StartupObserver {
    void onStartup(SdkContext context);
}
