/*
 * An analytics client that marks its SdkContext as not the main client, reports auto-tracking off
 * in getInfo, and keeps the base class's no-op initialisation, switch and id listener behaviour.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.content.SdkContext;

final class LightAnalytics extends BaseAnalytics {

    LightAnalytics(AnalyticsSetup.Config config) {
        super(config);
    }

    @Override
    void configureBuilder(SdkContext.Builder builder) {
        builder.setMainClient(false);
    }

    @Override
    void onContextCreated(SdkContext content) { }

    @Override
    protected boolean isAutoTrack() {
        return false;
    }
}
