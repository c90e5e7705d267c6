package com.renvozo.library.analytics;

/**
 * Told the outcome of each upload request.
 */
public interface RequestListener {
    void onRequestResult(String url, String body, long duration, int httpCode, Exception exception);
}
