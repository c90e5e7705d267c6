// Stand-in for the share SDK's action result: message and code.
package com.renvozo.libmtsns.framwork.b;

public class ActionResult {

    private final int code;
    private final String message;

    public ActionResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
