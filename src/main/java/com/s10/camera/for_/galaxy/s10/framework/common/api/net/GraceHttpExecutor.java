package com.s10.camera.for_.galaxy.s10.framework.common.api.net;

import com.renvozo.grace.http.a_2;
import com.renvozo.grace.http.b_2;
import com.renvozo.grace.http.c;
import com.renvozo.grace.http.d;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.HttpExecutor;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that runs requests synchronously on the calling thread.
 */
public class GraceHttpExecutor implements HttpExecutor {

    /**
     * volatile is required for the double-checked locking in getInstance.
     */
    private static volatile GraceHttpExecutor instance;
    private a_2 httpClient;
    /**
     * Keyed by request.c(). A second request with the same key replaces the first, and whichever
     * finishes first removes the entry.
     */
    private final Map<String, c> pendingRequests = Collections.synchronizedMap(new HashMap<String, c>(16));

    private b_2 createRequestConfig(long connectionTimeout, long requestTimeout) {
        b_2 config = new b_2();
        config.a(connectionTimeout);
        config.b(requestTimeout);
        config.a(true);
        return config;
    }

    private c removePendingRequest(String url) {
        if (this.pendingRequests == null) {
            return null;
        }

        if (this.pendingRequests.containsKey(url)) {
            return this.pendingRequests.remove(url);
        }
        return null;
    }

    private c buildRequest(String url, HashMap<String, String> params, HashMap<String, String> headers, HashMap<String, File> files) {
        c request = new c();
        request.a(url);

        if (params != null) {
            for (Map.Entry entry : params.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Entries with a null key or value are dropped silently.
                if ((key != null) && (value != null)) {
                    request.a(key, value);
                }
            }
        }

        if (headers != null) {
            for (Map.Entry entry : headers.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if ((key != null) && (value != null)) {
                    request.b(key, value);
                }
            }
        }
        if (files != null) {
            for (Map.Entry entry : files.entrySet()) {
                String key = (String) entry.getKey();
                File value = (File) entry.getValue();
                if ((key != null) && (value != null)) {
                    request.a(key, value);
                }
            }
        }
        return request;
    }

    private GraceHttpExecutor() {

    }

    public static GraceHttpExecutor getInstance() {
        if (instance == null) {
            synchronized (GraceHttpExecutor.class) {
                if (instance == null) {
                    GraceHttpExecutor executor = new GraceHttpExecutor();
                    executor.httpClient = a_2.a();
                    instance = executor;
                }
            }
        }
        return instance;
    }

    private String executeRequest(c request, b_2 requestConfig, RequestCallback callback) {
        // The status stays -1 whenever no result is received.
        int statusCode = -1;
        String response = null;
        Map<String, List<String>> headers = null;
        try {
            addPendingRequest(request.c(), request);
            if (requestConfig == null) {
                requestConfig = createDefaultConfig();
            }

            d result = this.httpClient.a(request, requestConfig);
            if (result != null) {
                statusCode = result.a();
                response = result.c();

                headers = result.b();
                Debug.a("httpclient", headers + "executeRequestWithTextResponse response str=" + response);
            }
        } catch (IOException e) {
            // On failure the marker string becomes the response, so callers see it through
            // onResponse with status -1, not through onException.
            response = ErrorCodes.ERROR_SERVER;
            Debug.b(e);
        } catch (Exception e) {
            response = ErrorCodes.ERROR;
            Debug.b(e);
        } finally {
            // This runs in finally so the entry is removed and the callback fires even after an
            // exception.
            removePendingRequest(request.c());
            if (response != null) {
                if (callback != null) {
                    Debug.a("httpclient", "executeRequestWithTextResponse response str=" + response);
                    callback.onResponse(statusCode, response, headers);
                }
            } else if (callback != null)
                callback.onException(statusCode, null, null);
        }
        return response;
    }

    private void addPendingRequest(String uniqueUrl, c request) {
        this.pendingRequests.put(uniqueUrl, request);
    }

    private b_2 createDefaultConfig() {
        // Every execute call passes a null config, so these timeouts always apply.
        return createRequestConfig(20000, 60000);
    }

    @Override
    public String execute(String url, HashMap<String, String> params, HashMap<String, String> headers, RequestCallback responseHandler) {
        // Files are never attached through this entry point.
        c request = buildRequest(url, params, headers, null);
        return executeRequest(request, null, responseHandler);
    }
}
