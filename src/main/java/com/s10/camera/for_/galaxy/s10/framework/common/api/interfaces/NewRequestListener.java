/*
 * Turns a raw string response into typed results of a subclass-chosen type T. onResponse first
 * screens status codes, then detects server error bodies, then parses a single T with Gson,
 * falling back to a JSON array of T. Each outcome first calls an on* hook on the calling thread,
 * which moves the shared request state. It then posts a message to a main-looper Handler that
 * calls the matching deliver* method. startRequest must run before the response arrives for the
 * state to leave WAIT.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonDeserializer;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.api.bean.ErrorBean;
import com.s10.camera.for_.galaxy.s10.framework.common.api.exception.APIException;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class NewRequestListener<T> extends RequestCallback<String> {

    private static final String TAG = "NewRequestListener";
    /**
     * markRequesting moves WAIT to REQUESTING, and the on* hooks move REQUESTING to COMPLETE or
     * ERROR. Each step checks the current state first, so a listener that was never started stays
     * WAIT and a finished one is not reset.
     */
    private RequestStateEnum state = RequestStateEnum.WAIT;
    private Class responseClass;
    private GsonBuilder gsonBuilder;
    private String requestTag = "";
    /**
     * Runs on the main looper. Message codes 0, 1, 2 and 3 select an API error, a single result, a
     * list result and a request error. arg1 carries the status code for codes 1 and 2.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    deliverApiError((ErrorBean) message.obj);
                    break;
                case 1:
                    deliverResult(message.arg1, (T) message.obj);
                    break;
                case 2:
                    deliverResultList(message.arg1, (ArrayList<T>) message.obj);
                    break;
                case 3:
                    deliverRequestError((APIException) message.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public NewRequestListener() {
        // Reads T from the generic superclass of the runtime class, so the listener must be a
        // direct subclass with a concrete type argument. For example, an anonymous
        // NewRequestListener<OauthBean> gives OauthBean.class, while a raw subclass fails the
        // ParameterizedType cast.
        responseClass = ((Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        gsonBuilder = new GsonBuilder();
        JsonDeserializer<?> typeAdapter = createDeserializer();
        if (typeAdapter != null) {
            // A deserializer from createDeserializer is bound only to responseClass, so it also
            // applies to each element parsed on the array path.
            gsonBuilder.registerTypeAdapter(responseClass, typeAdapter);
        }
    }

    /**
     * 子类重写此方法，返回自定义的处理类
     *
     * @return 为响应类型注册的自定义适配器，返回null时不注册
     */
    public JsonDeserializer<?> createDeserializer() {
        return null;
    }

    /**
     * 请求成功并解析出数据对象后在当前线程回调，更新请求状态
     *
     * @param statusCode 网络请求的结果状态码
     * @param object     回调的对象数据
     */
    public void onSuccess(int statusCode, T object) {
        if (state == RequestStateEnum.REQUESTING)
            state = RequestStateEnum.COMPLETE;
    }

    /**
     * 通用的网络错误处理，包括 json解析的异常
     */
    @Override
    public void onException(int statusCode, String data, String errorType) {
        Debug.b(TAG, "[" + requestTag + "] onException - errorType=" + errorType + " statusCode=" + statusCode + " text=" + data);
        APIException apiException = new APIException(statusCode, data, errorType);
        // onRequestError updates the state on this thread before deliverRequestError runs on the
        // main thread.
        onRequestError(apiException);
        handler.obtainMessage(3, apiException).sendToTarget();
    }

    /**
     * 接收到数据时的回调方法，主要任务是将response的字符串数据转成Bean接口返回
     *
     * @param statusCode 返回的网络状态码
     * @param data       返回的数据字符串
     * @param headers    返回的响应头Map
     */
    @Override
    public void onResponse(int statusCode, String data, Map<String, List<String>> headers) {
        // Codes 401 through 999 go straight to onException as a network error. 400, codes of 1000
        // or more, and -1 fall through to parsing; for example, 404 becomes ERROR_NET while 400 is
        // parsed.
        if ((statusCode > 400) && (statusCode < 1000)) {
            onException(statusCode, data, APIException.ERROR_NET);
            return;
        }
        // A fresh Gson is built from the shared builder for every response.
        Gson gson = gsonBuilder.create();
        // A body counts as a server error only if it contains both the quoted keys "error" and
        // "error_code", checked as plain substrings.
        if ((!TextUtils.isEmpty(data)) && (data.contains("\"error\"")) && (data.contains("\"error_code\""))) {
            ErrorBean errorBean = (ErrorBean) gson.fromJson(data, ErrorBean.class);
            // The HTTP status is stamped onto the parsed ErrorBean before any hook sees it.
            errorBean.setStatusCode(statusCode);
            Debug.a(TAG, "[" + requestTag + "] onAPIError - error:\r\n" + errorBean);
            onApiError(errorBean);
            handler.obtainMessage(0, errorBean).sendToTarget();
        } else {
            try {
                Object resultObject = gson.fromJson(data, responseClass);
                // Gson returns null for an empty or null body, which lands in the
                // ERROR_DATA_ANALYSIS branch.
                if ((resultObject != null) && (resultObject.getClass() != null)) {
                    Debug.a(TAG, "[" + requestTag + "] onCompelete[" + statusCode + "] - " + resultObject.getClass().getName() + ":\r\n" + resultObject.toString() + " statusCode=" + statusCode);

                    onSuccess(statusCode, (T) resultObject);
                    Message message = handler.obtainMessage(1, resultObject);
                    message.arg1 = statusCode;
                    message.sendToTarget();
                } else {
                    onException(statusCode, data, APIException.ERROR_DATA_ANALYSIS);
                }
            } catch (JsonSyntaxException je) {
                // 不是单个对象时，尝试按JSON数组逐项解析
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    ArrayList list = new ArrayList();
                    // An empty array still counts as success and delivers an empty list.
                    if (jsonArray.length() == 0) {
                        Debug.a(TAG, "[" + requestTag + "] onCompelete[" + statusCode + "] ArrayList - empty");
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into a string and parsed on its own.
                            // Elements that parse to null are dropped, so the list can be shorter
                            // than the array.
                            Object object = gson.fromJson(jsonArray.getString(i), responseClass);
                            if ((object != null) && (object.getClass() != null)) {
                                Debug.a(TAG, "[" + requestTag + "] onCompelete[" + statusCode + "] - " + object.getClass().getName() + ":\r\n" + object.toString() + " statusCode=" + statusCode);

                                list.add((T) object);
                            }
                        }


                        Debug.a(TAG, "[" + requestTag + "] onCompelete[" + statusCode + "] ArrayList - " + list.getClass() + ": list.size()=" + list.size());
                    }
                    onSuccessList(statusCode, list);
                    Message message = handler.obtainMessage(2, list);
                    message.arg1 = statusCode;
                    message.sendToTarget();
                } catch (Exception e) {
                    Debug.b(e);
                    onException(statusCode, data, APIException.ERROR_DATA_ANALYSIS);
                }
            } catch (Exception e) {
                Debug.b(e);
                onException(statusCode, data, APIException.ERROR_SERVER_EXCEPTION);
            }
        }
    }

    public void onSuccessList(int statusCode, ArrayList<T> list) {
        if (state == RequestStateEnum.REQUESTING)
            state = RequestStateEnum.COMPLETE;
    }

    public void onApiError(ErrorBean errorBean) {
        if (state == RequestStateEnum.REQUESTING)
            state = RequestStateEnum.ERROR;
    }

    public void onRequestError(APIException apiException) {
        if (state == RequestStateEnum.REQUESTING)
            state = RequestStateEnum.ERROR;
    }

    public abstract void deliverResult(int statusCode, T object);

    /**
     * The default ignores list results, so subclasses that expect arrays must override it.
     */
    public void deliverResultList(int statusCode, ArrayList<T> arrayList) {
    }

    public abstract void deliverApiError(ErrorBean errorBean);

    public abstract void deliverRequestError(APIException apiException);

    public void startRequest(String requestTag) {
        this.requestTag = requestTag;
        markRequesting();
        Debug.c(TAG, "[" + requestTag + "] onStartRequest - ");
    }

    public void markRequesting() {
        // Only WAIT moves to REQUESTING, so calling startRequest again after COMPLETE or ERROR
        // leaves the state unchanged.
        if (state == RequestStateEnum.WAIT) {
            state = RequestStateEnum.REQUESTING;
        }
    }

    /**
     * Request的生命周期状态枚举
     */
    public static enum RequestStateEnum {
        WAIT,
        REQUESTING,
        COMPLETE,
        ERROR;

        private RequestStateEnum() {
        }
    }
}
