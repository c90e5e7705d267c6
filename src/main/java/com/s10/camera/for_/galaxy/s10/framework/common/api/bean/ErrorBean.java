/*
 * Gson fills the two annotated fields from the JSON body; the status sits beside them, and
 * toString prints all three.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.bean;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

/**
 * Error body of an API answer: {"error":"..","error_code":N}, plus the HTTP status it came with.
 */
public class ErrorBean extends BaseBean {

    @SerializedName("error")
    private String error;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Gson fills this only if the body has a key named statusCode; otherwise it stays 0 until
     * setStatusCode is called.
     */
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ErrorBean{error=" + error + ", error_code=" + errorCode + ", statusCode=" + statusCode + "}";
    }
}
