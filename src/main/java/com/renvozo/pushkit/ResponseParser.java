package com.renvozo.pushkit;

import okhttp3.Response;

/**
 * Reads the message id and extra info a push server adds to its answers. The body has been read
 * already when these are called, so both come from headers.
 */
public class ResponseParser {

    public static final String HEADER_MSG_ID = "X-Msg-Id";
    public static final String HEADER_EXTRA = "X-Extra-Info";

    public static String getMsgId(Response response) {
        return response == null ? null : response.header(HEADER_MSG_ID);
    }

    public static String getExtraInfo(Response response) {
        return response == null ? null : response.header(HEADER_EXTRA);
    }
}
