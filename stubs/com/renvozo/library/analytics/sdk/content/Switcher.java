package com.renvozo.library.analytics.sdk.content;

/**
 * Stand-in for the analytics SDK's collection switches.
 */
public enum Switcher {
    NETWORK, LOCATION, APP_LIST, WIFI
}
