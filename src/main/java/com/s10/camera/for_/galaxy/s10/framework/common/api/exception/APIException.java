/*
 * Carries the details of a failed request as data: an HTTP status code, the raw response text and
 * an error-type text. It also offers preset error messages read from string resources.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.exception;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

import java.util.HashMap;

/**
 * 这是API通用的异常，具体非查询性的网络请求返回信息可以在继承本类并在具体的Bean里完善对应的逻辑
 */
public class APIException extends BaseBean {
    /**
     * These constants are read from app resources when the class is first loaded, so
     * BaseApplication.a() must already return a working context by then. ERROR_NET and
     * ERROR_SERVER_EXCEPTION read the same resource and so hold the same text.
     */
    public static final String ERROR_NET = BaseApplication.a().getString(R.string.common_network_error_tip);
    public static final String ERROR_DATA_ANALYSIS = BaseApplication.a().getString(R.string.common_network_error_data_illegal);
    public static final String ERROR_SERVER_EXCEPTION = BaseApplication.a().getString(R.string.common_network_error_tip);
    /**
     * 错误码，用来映射对应的中文文字，以String存放
     */
    private  static HashMap<String, String> mErrorTextMap = new HashMap<String, String>(4);
    public String errorType;
    public int statusCode;
    public String response;

    public APIException() {}

    public APIException(int statusCode, String response, String errorType) {
        this.statusCode = statusCode;
        this.response = response;
        // errorType is replaced by its entry in mErrorTextMap when one exists; otherwise it is
        // kept exactly as passed in.
        this.errorType = mErrorTextMap.containsKey(errorType) ? mErrorTextMap.get(errorType) : errorType;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
