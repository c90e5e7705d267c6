package com.s10.camera.for_.galaxy.s10.common.utils;

import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;

public class AnalyticsHelper {

    private static final String logTag = EventLogger.class.getSimpleName();

    /**
     * True means initExtensions may still run. The first run clears it, and only resetInitialized
     * sets it again.
     */
    private static boolean initialized = true;

    public static void initAnalytics() {
        com.renvozo.library.analytics.j.a(OxygenApplication.getContext())
            .a(true)
            .a(com.renvozo.library.analytics.f.a)
            .b(com.renvozo.library.analytics.f.a)
            .a(17).a();
        com.renvozo.library.analytics.j.b(AppConfig.getAppId());

        // Reads the cached latest location. Before any lookup has succeeded this is false, so the
        // non-China branch runs.
        if (CountryLocator.isChina()) {
            Debug.c(logTag, "onCreate: isCnCountry");
            com.renvozo.library.analytics.j.a(Switcher.LOCATION);
            com.renvozo.library.analytics.j.a(Switcher.APP_LIST);
            com.renvozo.library.analytics.j.a(Switcher.WIFI);
        } else {
            Debug.c(logTag, "onCreate: is not CnCountry");
            com.renvozo.library.analytics.j.b(Switcher.LOCATION);
            com.renvozo.library.analytics.j.b(Switcher.APP_LIST);
            com.renvozo.library.analytics.j.b(Switcher.WIFI);
        }
    }
    public static void initExtensions() {
        // Keeps extension setup to once per reset.
        if (!initialized) return;

        initialized = false;
        com.renvozo.library.analytics.extend.c.a();
        com.renvozo.library.analytics.extend.c.a(true, null);

        com.renvozo.library.abtesting.e.a(new com.renvozo.library.abtesting.b_2() {

            @Override
            public void b(String response) {

            }

            @Override
            public void a(String response) {
                // Only callback a reports, and only when shouldReport allows it. Callback b is
                // ignored.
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
