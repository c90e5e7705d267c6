// Stand-in for the share SDK's action result: message and code.
package com.renvozo.libmtsns.framwork.b;

public class b_2 {

    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public int b() {
        return code;
    }
}
