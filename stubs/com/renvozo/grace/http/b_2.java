// Stand-in for the grace HTTP library's request config: connect/read timeouts (ms) and redirect switch.
package com.renvozo.grace.http;

public class b_2 {

    private long connectTimeout = 20000;
    private long readTimeout = 60000;
    private boolean followRedirects = true;

    public void a(long connectTimeoutMs) {
        this.connectTimeout = connectTimeoutMs;
    }

    public void b(long readTimeoutMs) {
        this.readTimeout = readTimeoutMs;
    }

    public void a(boolean followRedirects) {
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
