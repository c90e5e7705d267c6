package com.renvozo.library.abtesting;

/**
 * Outcome of one code request: the HTTP status and body, or the failure.
 */
interface ABTestingCallback {

    void onFailure(Exception e);

    void onResponse(Response response);

    class Response {
        private final int code;
        private final byte[] body;

        Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
