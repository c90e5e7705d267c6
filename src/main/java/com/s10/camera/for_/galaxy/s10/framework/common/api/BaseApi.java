/*
 * Base class for API calls. It gathers device and app identifiers when constructed. request()
 * hands URL, body map and headers to the shared GraceHttpExecutor and reports progress through a
 * NewRequestListener. For GET the parameters are appended to the URL; for any other method they
 * become a form map. When the network is down, the listener gets an error and nothing is sent.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.secret.MTCryptConfig;
import com.renvozo.secret.MtSecret;
import com.s10.camera.for_.galaxy.s10.framework.common.api.bean.OauthBean;
import com.s10.camera.for_.galaxy.s10.framework.common.api.exception.APIException;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.HttpExecutor;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.NewRequestListener;
import com.s10.camera.for_.galaxy.s10.framework.common.api.net.GraceHttpExecutor;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil2;
import com.s10.camera.for_.galaxy.s10.framework.common.util.VersionUtil;

import java.util.HashMap;

/**
 * 所有Api的基类
 * 封装底层框架对外提供传参统一的调用方式
 */
public abstract class BaseApi {

    //客户凭证
    protected String accessToken;
    /**
     * Both digit strings are replaced by the output of MtSecret.ToolMtEncode in the static block,
     * so subclasses only ever see the transformed values.
     */
    protected static String encodedKey = "10101011011101110110101011111100111011101010111111000110000001000100100011011010001000110000011011111000111001000001001011011111";
    protected static String encodedSecret = "010110100100111101111001101111101101011001110010001010100000000100101101101110010101100001100110010100101101001010010011110110011000100111110010000011010100010011110000010110100101100011010010";

    protected static String defaultTag = "a";

    protected String uuid;
    protected String clientId;
    protected OauthBean oauth;
    protected String deviceId;
    protected final int appVersionCode;
    private String deviceImei;

    private NewRequestListener requestListener;

    static {
        // The crypt config must be initialised with the application before the two transforms run;
        // this happens once, when the class is first loaded.
        MTCryptConfig.init(BaseApplication.a());
        encodedKey = MtSecret.ToolMtEncode(encodedKey, false);
        encodedSecret = MtSecret.ToolMtEncode(encodedSecret, false);
    }

    /**
     * A null oauth leaves accessToken null; the device fields are read fresh from the helpers for
     * each instance.
     */
    public BaseApi(OauthBean oauth) {
        this.oauth = oauth;
        if (this.oauth != null) {
            this.accessToken = this.oauth.getAccessToken();
        }
        // deviceId is filled with the language code, not a hardware identifier.
        deviceId = LanguageUtil2.getLanguageCode();
        appVersionCode = VersionUtil.getVersionCode();
        deviceImei = com.renvozo.library.util.c.DeviceHelper.getImei();
        clientId = com.renvozo.library.util.c.DeviceHelper.getDeviceModel();
        uuid = com.renvozo.library.util.c.DeviceHelper.getAndroidId();
    }

    /**
     * 获取HttpClient
     */
    private HttpExecutor getHttpClient() {
        return GraceHttpExecutor.getInstance();
    }

    /**
     * 从url中获取tag（最后两段路径）
     */
    private String extractPath(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String before = url.substring(0, url.lastIndexOf("/"));
                return url.substring(before.lastIndexOf("/"), url.length());
            }
        } catch (Exception e) {
            Debug.b(e);
        }
        return "";
    }

    /**
     * 如果map为null 返回空的HashMap
     */
    public static HashMap<String, String> nonNullMap(HashMap<String, String> map) {
        // A non-null map is returned as the same instance, not a copy.
        if (map == null) {
            return new HashMap<>(1);
        } else {
            return map;
        }
    }

    protected void request(String url, HashMap<String, String> headers, RequestParams params, String method, NewRequestListener listener) {
        // The listener is kept in a field and passed on to the executor, which delivers the
        // response to it.
        requestListener = listener;
        if (null != requestListener) {
            requestListener.startRequest(extractPath(url));
        }

        if (!com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils.isNetworkAvailable(BaseApplication.a())) {
            if (listener != null) {
                // -404 marks the offline case, so no request is attempted.
                requestListener.onException(-404, APIException.ERROR_NET, APIException.ERROR_NET);
            }
            return;
        }

        HashMap<String, String> params2 = null;
        if ("GET".equals(method)) {
            if (params != null) {
                // GET leaves params2 null, so the executor receives no body map; parameter a=1 on
                // ".../x" gives ".../x?a=1".
                url = url + "?" + params.toQueryString();
            }
        } else {
            if (params != null) {
                params2 = params.toMap();
            }
        }

        HashMap<String, String> headers2 = nonNullMap(headers);
        HttpExecutor httpClient = getHttpClient();
        httpClient.execute(url, params2, headers2, requestListener);
    }
}
