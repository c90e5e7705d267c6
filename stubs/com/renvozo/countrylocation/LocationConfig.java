package com.renvozo.countrylocation;

/**
 * Stand-in for the country location SDK's request settings: server url, app key, soft id, channel,
 * app id, timeout, whether to use GPS, and the test-server switch.
 */
public class LocationConfig {

    final String url;
    final String appKey;
    final int softId;
    final String channel;
    final String appId;
    final int timeoutMillis;
    final boolean useGps;
    final int testMode;

    public LocationConfig(String url, String appKey, int softId, String channel, String appId, int timeoutMillis,
             boolean useGps, int testMode) {
        this.url = url;
        this.appKey = appKey;
        this.softId = softId;
        this.channel = channel;
        this.appId = appId;
        this.timeoutMillis = timeoutMillis;
        this.useGps = useGps;
        this.testMode = testMode;
    }
}
