// Stand-in for the grace HTTP library's request: URL, form parameters, headers, files.
package com.renvozo.grace.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addFile(String key, File file) {
        files.put(key, file);
    }

    /**
     * Key of the request among running ones: its URL.
     */
    public String getKey() {
        return url;
    }

    String getUrl() {
        return url;
    }

    Map<String, String> getParams() {
        return params;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    Map<String, File> getFiles() {
        return files;
    }
}
