// Stand-in for the grace HTTP library's response: status code, headers, body text.
package com.renvozo.grace.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    private final int status;
    private final Map<String, List<String>> headers;
    private final String body;

    HttpResponse(int status, Map<String, List<String>> headers, String body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
