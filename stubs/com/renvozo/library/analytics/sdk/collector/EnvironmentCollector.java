package com.renvozo.library.analytics.sdk.collector;

/**
 * Stand-in for the analytics SDK's Environment info collector (nothing is collected here).
 */
public class EnvironmentCollector {
}
