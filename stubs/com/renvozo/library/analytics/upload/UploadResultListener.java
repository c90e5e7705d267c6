package com.renvozo.library.analytics.upload;

import com.renvozo.library.analytics.sdk.http.HttpClient;

/**
 * Stand-in for the analytics SDK's upload result callback.
 */
public interface UploadResultListener {
    void onUploadResult(long duration, HttpClient.Response result);
}
