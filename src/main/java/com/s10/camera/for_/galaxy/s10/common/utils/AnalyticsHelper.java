/*
 * Sets up the analytics SDK and its extensions. initAnalytics configures and starts analytics,
 * sets the app id as the channel, and switches the location, app-list and Wi-Fi collectors on or
 * off according to the country cached by CountryLocator, so the result depends on whether a
 * location was cached before the call. initExtensions starts the extension module and hooks
 * finished A/B test requests to AbTestReporter, and resetInitialized lets it run again.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import com.renvozo.library.abtesting.ABTestingListener;
import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.AnalyticsSetup;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;

public class AnalyticsHelper {

    private static final String logTag = EventLogger.class.getSimpleName();

    /**
     * Starts true and is cleared by the first initExtensions call, so it means the extension setup
     * has not run yet; resetInitialized sets it back to true.
     */
    private static boolean initialized = true;

    public static void initAnalytics() {
        AnalyticsSetup.with(OxygenApplication.getContext())
            .setDebugMode(true)
            .setConsoleLogLevel(AnalyticsSetup.LogLevel.OFF)
            .setFileLogLevel(AnalyticsSetup.LogLevel.OFF)
            .setOptions(17).start();
        AnalyticsSetup.setChannel(AppConfig.getAppId());

        // With no cached location, isChina returns false, so the collectors are switched off.
        if (CountryLocator.isChina()) {
            Debug.c(logTag, "onCreate: isCnCountry");
            AnalyticsSetup.switchOn(Switcher.LOCATION);
            AnalyticsSetup.switchOn(Switcher.APP_LIST);
            AnalyticsSetup.switchOn(Switcher.WIFI);
        } else {
            Debug.c(logTag, "onCreate: is not CnCountry");
            AnalyticsSetup.switchOff(Switcher.LOCATION);
            AnalyticsSetup.switchOff(Switcher.APP_LIST);
            AnalyticsSetup.switchOff(Switcher.WIFI);
        }
    }
    public static void initExtensions() {
        if (!initialized) return;

        initialized = false;
        com.renvozo.library.analytics.extend.AnalyticsExtension.start();
        com.renvozo.library.analytics.extend.AnalyticsExtension.setEnabled(true, null);

        ABTestingManager.setListener(new ABTestingListener() {

            @Override
            public void onCodesSaved(String response) {

            }

            @Override
            public void onRequestFinished(String response) {
                if (AbTestReporter.shouldReport()){
                    AbTestReporter.report();
                }
            }
        });
    }

    public static void resetInitialized() {
        initialized = true;
    }


}
