/*
 * Base callback with empty onResponse and onException bodies, so subclasses override only the
 * outcomes they handle.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces;

import java.util.List;
import java.util.Map;

public abstract class RequestCallback<T> {

    /**
     * 收到响应数据时的回调方法
     */
    public void onResponse(int statusCode, String data, Map<String, List<String>> headers) {
    }

    /**
     * json解析或为公共方法封装的异常错误回调
     */
    public void onException(int statusCode, String data, String errorType) {
    }
}
