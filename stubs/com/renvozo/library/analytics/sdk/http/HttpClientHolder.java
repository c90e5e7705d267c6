package com.renvozo.library.analytics.sdk.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the analytics SDK's shared HTTP client.
 */
public class HttpClientHolder {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
