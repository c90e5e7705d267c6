package com.renvozo.library.analytics.client;

import com.renvozo.library.analytics.AnalyticsEvent;
import com.renvozo.library.analytics.sdk.content.Switcher;

/**
 * Stand-in for the analytics SDK's client interface, as the module's clients implement it.
 */
public interface AnalyticsClient {
    String getInfo();

    void setUserId(String userId);

    void trackEvent(AnalyticsEvent event);

    void setUserName(String userName);

    void setChannel(String channel);

    @Deprecated
    void setAbTestCode(String abTestCode);

    void switchOn(Switcher... switchers);

    void switchOff(Switcher... switchers);
}
