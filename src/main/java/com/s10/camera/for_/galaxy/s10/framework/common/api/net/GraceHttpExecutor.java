/*
 * Runs HTTP requests synchronously through a shared HttpClient, held in a lazily created
 * singleton. execute builds an HttpRequest from the URL, params and headers. executeRequest then
 * records the request in pendingRequests, runs it with the default config and removes it. It
 * reports to the callback on the calling thread before returning the body.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.net;

import com.renvozo.grace.http.HttpClient;
import com.renvozo.grace.http.RequestConfig;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.HttpExecutor;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraceHttpExecutor implements HttpExecutor {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile GraceHttpExecutor instance;
    private HttpClient httpClient;
    /**
     * Keyed by request.getKey(). A second request with the same key replaces the first, and whichever
     * finishes first removes the entry.
     */
    private final Map<String, HttpRequest> pendingRequests = Collections.synchronizedMap(new HashMap<String, HttpRequest>(16));

    private RequestConfig createRequestConfig(long connectionTimeout, long requestTimeout) {
        RequestConfig config = new RequestConfig();
        config.setConnectTimeout(connectionTimeout);
        config.setReadTimeout(requestTimeout);
        config.setFollowRedirects(true);
        return config;
    }

    private HttpRequest removePendingRequest(String url) {
        if (this.pendingRequests == null) {
            return null;
        }

        // The map is synchronized per call, so another thread can change it between containsKey
        // and remove; remove then simply returns null.
        if (this.pendingRequests.containsKey(url)) {
            return this.pendingRequests.remove(url);
        }
        return null;
    }

    private HttpRequest buildRequest(String url, HashMap<String, String> params, HashMap<String, String> headers, HashMap<String, File> files) {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);

        // Entries with a null key or value are skipped rather than sent; the same rule holds for
        // headers and files.
        if (params != null) {
            for (Map.Entry entry : params.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if ((key != null) && (value != null)) {
                    request.addParam(key, value);
                }
            }
        }

        if (headers != null) {
            for (Map.Entry entry : headers.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if ((key != null) && (value != null)) {
                    request.addHeader(key, value);
                }
            }
        }
        if (files != null) {
            for (Map.Entry entry : files.entrySet()) {
                String key = (String) entry.getKey();
                File value = (File) entry.getValue();
                if ((key != null) && (value != null)) {
                    request.addFile(key, value);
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
                    // httpClient is set before instance is assigned, so no thread sees an instance
                    // without a client.
                    executor.httpClient = HttpClient.getInstance();
                    instance = executor;
                }
            }
        }
        return instance;
    }

    private String executeRequest(HttpRequest request, RequestConfig requestConfig, RequestCallback callback) {
        // statusCode stays -1 when execution throws or returns no response.
        int statusCode = -1;
        String response = null;
        Map<String, List<String>> headers = null;
        try {
            // The request is registered before execution and removed in finally, so its entry
            // exists only while the call runs.
            addPendingRequest(request.getKey(), request);
            if (requestConfig == null) {
                requestConfig = createDefaultConfig();
            }

            HttpResponse result = this.httpClient.execute(request, requestConfig);
            if (result != null) {
                statusCode = result.getStatus();
                response = result.getBody();

                headers = result.getHeaders();
                Debug.a("httpclient", headers + "executeRequestWithTextResponse response str=" + response);
            }
        } catch (IOException e) {
            // On an IOException the code string error_server becomes the response, and on any
            // other exception error does. Either way the callback gets onResponse with status -1
            // rather than onException.
            response = ErrorCodes.ERROR_SERVER;
            Debug.b(e);
        } catch (Exception e) {
            response = ErrorCodes.ERROR;
            Debug.b(e);
        } finally {
            removePendingRequest(request.getKey());
            // onException(statusCode, null, null) is reached only when no body was obtained, since
            // both catch branches set response. Callbacks run inside finally, on this thread,
            // before the value is returned.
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

    private void addPendingRequest(String uniqueUrl, HttpRequest request) {
        this.pendingRequests.put(uniqueUrl, request);
    }

    private RequestConfig createDefaultConfig() {
        // Default config: connect timeout 20000 and read timeout 60000, with redirects followed.
        return createRequestConfig(20000, 60000);
    }

    @Override
    public String execute(String url, HashMap<String, String> params, HashMap<String, String> headers, RequestCallback responseHandler) {
        // No files are attached on this path and no custom config is passed, so the default config
        // always applies.
        HttpRequest request = buildRequest(url, params, headers, null);
        return executeRequest(request, null, responseHandler);
    }
}
