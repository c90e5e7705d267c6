/*
 * String codes for kinds of failure; GraceHttpExecutor uses ERROR and ERROR_SERVER as the response
 * text when a request throws.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.net;

public class ErrorCodes {

    /**
     * The fields are public static but not final, so any code can reassign them.
     */
    public static String ERROR = "error";
    public static String ERROR_HTTP_PROTOCOL = "error_http_protocol";
    public static String ERROR_NET = "error_net";
    public static String ERROR_SERVER = "error_server";
    public static String ERROR_TIMEOUT = "error_timeout";

    public static String ERROR_PIC_NOT_FOUND = "error_picNotFound";
    public static String ERROR_UNWRITEABLE = "error_unwriteable";
    public static String ERROR_INDEX_ILLEGAL = "error_indexIllegal";
    public static String ERROR_UNKNOWN = "error_unknow";
}
