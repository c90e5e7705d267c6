package com.renvozo.library.analytics.sdk.http;

/**
 * Stand-in for the analytics SDK's upload client result.
 */
public class HttpClient {

    public static class Response {
        private final String url;
        private final byte[] body;
        private final int httpCode;
        private final Exception exception;

        public Response(String url, byte[] body, int httpCode, Exception exception) {
            this.url = url;
            this.body = body;
            this.httpCode = httpCode;
            this.exception = exception;
        }

        public String getUrl() {
            return url;
        }

        public byte[] getBody() {
            return body;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public Exception getException() {
            return exception;
        }
    }
}
