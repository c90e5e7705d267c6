package com.s10.camera.for_.galaxy.s10.setting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.common.api.ServerHost;
import com.s10.camera.for_.galaxy.s10.framework.common.api.BaseApi;
import com.s10.camera.for_.galaxy.s10.framework.common.api.RequestParams;
import com.s10.camera.for_.galaxy.s10.framework.common.api.bean.ErrorBean;
import com.s10.camera.for_.galaxy.s10.framework.common.api.exception.APIException;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.NewRequestListener;
import com.s10.camera.for_.galaxy.s10.setting.bean.UpdateData;

import java.util.Locale;

/**
 * Asks the update server (GET {api host}update/check.json) for the newest release and keeps what
 * the update popup needs: the last version shown and when the popup was last dismissed. The
 * callback always arrives on the main thread, with null when the check failed.
 */
public class UpdateController {

    public static final String PATH_CHECK = "update/check.json";

    private static final String PREFS_NAME = "update_controller";
    private static final String KEY_VERSION_NAME = "shown_version_name";
    private static final String KEY_DISMISS_TIME = "dismiss_time";
    /**
     * A forced update is shown again once this long has passed since it was dismissed.
     */
    private static final long DISMISS_INTERVAL = 24L * 60 * 60 * 1000;

    /**
     * Set once this app session has done (or need not do) its silent check.
     */
    private static volatile boolean sessionChecked;

    private UpdateCallback callback;

    public interface UpdateCallback {
        void onUpdateResult(UpdateData data);
    }

    public static void setSessionChecked(boolean checked) {
        sessionChecked = checked;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * A manual check always runs; a silent one runs once per session.
     */
    public void checkUpdate(boolean manual) {
        if (!manual) {
            if (sessionChecked) {
                return;
            }
            sessionChecked = true;
        }
        final UpdateRequest request = new UpdateRequest();
        final NewRequestListener<UpdateData> listener = new NewRequestListener<UpdateData>() {
            @Override
            public void deliverResult(int statusCode, UpdateData object) {
                notifyResult(object);
            }

            @Override
            public void deliverApiError(ErrorBean errorBean) {
                notifyResult(null);
            }

            @Override
            public void deliverRequestError(APIException apiException) {
                notifyResult(null);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.check(listener);
            }
        }, "update-check").start();
    }

    private void notifyResult(final UpdateData data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyResult(data);
                }
            });
            return;
        }
        if (callback != null) {
            callback.onUpdateResult(data);
        }
    }

    /**
     * True when this version has not been shown in the popup yet.
     */
    public static boolean isNewVersion(String version) {
        if (version == null) {
            return false;
        }
        return !version.equals(prefs().getString(KEY_VERSION_NAME, null));
    }

    public static boolean isDismissExpired() {
        return System.currentTimeMillis() - prefs().getLong(KEY_DISMISS_TIME, 0L) >= DISMISS_INTERVAL;
    }

    public static void saveDismissTimestamp() {
        prefs().edit().putLong(KEY_DISMISS_TIME, System.currentTimeMillis()).apply();
    }

    public static void saveVersionName(String version) {
        prefs().edit().putString(KEY_VERSION_NAME, version).apply();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.a().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static class UpdateRequest extends BaseApi {

        UpdateRequest() {
            super(null);
        }

        void check(NewRequestListener<UpdateData> listener) {
            RequestParams params = new RequestParams();
            params.put("version_code", appVersionCode);
            params.put("client_id", clientId);
            params.put("lang", Locale.getDefault().getLanguage());
            request(ServerHost.getApiHost() + PATH_CHECK, null, params, "GET", listener);
        }
    }
}
