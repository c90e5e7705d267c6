package com.renvozo.library.analytics.sdk.collector;

/**
 * Stand-in for the analytics SDK's Device info collector (nothing is collected here).
 */
public class DeviceCollector {
}
