package com.renvozo.library.analytics;

/**
 * Page tracking: a page's start and end are reported as events (type 1 start, 2 end) with the
 * page name as the event id.
 */
public final class AnalyticsAgent {

    private static final int EVENT_PAGE_START = 1;
    private static final int EVENT_PAGE_END = 2;
    private static final int CATEGORY_PAGE = 2;

    private AnalyticsAgent() {
    }

    public static void onPageStart(String page) {
        AnalyticsSetup.trackEvent(new AnalyticsEvent(CATEGORY_PAGE, EVENT_PAGE_START, page, System.currentTimeMillis()));
    }

    public static void onPageEnd(String page) {
        AnalyticsSetup.trackEvent(new AnalyticsEvent(CATEGORY_PAGE, EVENT_PAGE_END, page, System.currentTimeMillis()));
    }
}
