package com.renvozo.library.analytics.sdk.http;

import okhttp3.MediaType;

/**
 * Stand-in for the analytics SDK's HTTP constants: binary request bodies.
 */
public class HttpConstants {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");
}
