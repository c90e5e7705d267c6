/*
 * requestCoreUserInfo checks the stored user state and a process-wide flag, then runs the request
 * on its own thread through WindowRequest; a result goes through pickContent, which takes the
 * entry for the current language and otherwise the English one, before the callback is called. The
 * state is kept by its description text in the core_user preferences and changes only through
 * setOperatingState, so callers must store what the user did for the gate to stop later requests.
 */
package com.s10.camera.for_.galaxy.s10.setting.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.common.api.ServerHost;
import com.s10.camera.for_.galaxy.s10.framework.common.api.BaseApi;
import com.s10.camera.for_.galaxy.s10.framework.common.api.RequestParams;
import com.s10.camera.for_.galaxy.s10.framework.common.api.bean.ErrorBean;
import com.s10.camera.for_.galaxy.s10.framework.common.api.exception.APIException;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.NewRequestListener;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil2;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.CoreUserContentBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.CoreUserWindowInfo;

import java.util.HashMap;

/**
 * Asks the server (GET {api host}coreuser/window.json) for the invitation shown to frequent users:
 * {"data":{"<language>":CoreUserContentBean,...}}. Keeps what the user did with it; once joined or
 * dismissed twice it is not asked for again. The callback arrives on the main thread, and only when
 * there is content for the user's language (or English).
 */
public class CoreUserController {

    public static final String PATH_WINDOW = "coreuser/window.json";

    private static final String PREFS_NAME = "core_user";
    private static final String KEY_STATE = "operating_state";
    private static final String FALLBACK_LANGUAGE = "en";

    /**
     * The invitation is asked for once per app process.
     */
    private static volatile boolean requested;

    private CoreUserCallback callback;

    public interface CoreUserCallback {
        void onContentLoaded(CoreUserContentBean contentBean);
    }

    public enum UserOperatingStateEnum {
        NONE("none"),
        CANCEL_ONCE("cancel_once"),
        CANCEL_TWICE("cancel_twice"),
        JOINED("joined");

        private final String description;

        UserOperatingStateEnum(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static String getOperatingState() {
        // A missing key reads as "none", so a fresh install is asked.
        return prefs().getString(KEY_STATE, UserOperatingStateEnum.NONE.getDescription());
    }

    public static void setOperatingState(UserOperatingStateEnum state) {
        prefs().edit().putString(KEY_STATE, state.getDescription()).apply();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.a().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setCallback(CoreUserCallback callback) {
        this.callback = callback;
    }

    public void requestCoreUserInfo() {
        String state = getOperatingState();
        // NONE and CANCEL_ONCE still allow the request; only JOINED and CANCEL_TWICE stop it.
        if (requested || UserOperatingStateEnum.JOINED.getDescription().equals(state)
                || UserOperatingStateEnum.CANCEL_TWICE.getDescription().equals(state)) {
            return;
        }
        // The flag is set before the request starts and is never cleared here, so a failed or
        // empty answer is not retried until the process restarts.
        requested = true;
        // The language is read once here, so the request parameter and the map lookup in
        // pickContent use the same code.
        final String language = LanguageUtil2.getLanguageCode();
        final NewRequestListener<CoreUserWindowInfo> listener = new NewRequestListener<CoreUserWindowInfo>() {
            @Override
            public void deliverResult(int statusCode, CoreUserWindowInfo info) {
                CoreUserContentBean content = pickContent(info, language);
                if (content != null && callback != null) {
                    callback.onContentLoaded(content);
                }
            }

            // API and network errors are dropped without calling the callback.
            @Override
            public void deliverApiError(ErrorBean errorBean) {
            }

            @Override
            public void deliverRequestError(APIException apiException) {
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                new WindowRequest().fetch(language, listener);
            }
        }, "core-user-request").start();
    }

    private static CoreUserContentBean pickContent(CoreUserWindowInfo info, String language) {
        if (info == null || info.getMultiLanguageContent() == null) {
            return null;
        }
        HashMap<String, CoreUserContentBean> contents = info.getMultiLanguageContent();
        // Example: language "de" with entries only for "en" returns the English content; with
        // neither key present the result is null and no callback follows. A null language goes
        // straight to the English entry.
        CoreUserContentBean content = language == null ? null : contents.get(language);
        return content != null ? content : contents.get(FALLBACK_LANGUAGE);
    }

    private static class WindowRequest extends BaseApi {

        WindowRequest() {
            super(null);
        }

        void fetch(String language, NewRequestListener<CoreUserWindowInfo> listener) {
            RequestParams params = new RequestParams();
            // clientId and appVersionCode are fields inherited from BaseApi; the parameters go
            // with a GET to the API host plus PATH_WINDOW.
            params.put("lang", language);
            params.put("client_id", clientId);
            params.put("version_code", appVersionCode);
            request(ServerHost.getApiHost() + PATH_WINDOW, null, params, "GET", listener);
        }
    }
}
