// Stand-in for the grace HTTP library's request config: connect/read timeouts (ms) and redirect switch.
package com.renvozo.grace.http;

public class RequestConfig {

    private long connectTimeout = 20000;
    private long readTimeout = 60000;
    private boolean followRedirects = true;

    public void setConnectTimeout(long connectTimeoutMs) {
        this.connectTimeout = connectTimeoutMs;
    }

    public void setReadTimeout(long readTimeoutMs) {
        this.readTimeout = readTimeoutMs;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    long getConnectTimeout() {
        return connectTimeout;
    }

    long getReadTimeout() {
        return readTimeout;
    }

    boolean isFollowRedirects() {
        return followRedirects;
    }
}
