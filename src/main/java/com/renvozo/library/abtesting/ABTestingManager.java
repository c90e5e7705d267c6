/*
 * Static entry point for AB testing codes in a process. initAbTesting runs once and restores
 * session codes from "sp_sessional_ab". If none are stored, it migrates the raw server JSON kept
 * in "sp_ab_testing" or buckets the device into local rules, then publishes the result and
 * registers receivers. requestCodes drives a network request with retries, and setCodes merges a
 * successful response into the session codes, which then replace any local codes. isInExperiment
 * re-reads the session JSON on each call, counts the hit and writes it back. Each save goes to
 * InfoStorage, the optional listener and, when enabled, a local broadcast.
 */
package com.renvozo.library.abtesting;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.abtesting.broadcast.ABTestingBroadcast;
import com.renvozo.library.abtesting.broadcast.ABTestingBroadcastReceiver;
import com.renvozo.library.abtesting.broadcast.ABTestingNetworkBroadcastReceiver;
import com.renvozo.library.abtesting.util.ConnectionChecker;
import com.renvozo.library.abtesting.lifecycle.LifecycleDispatcher;
import com.renvozo.library.abtesting.lifecycle.StartupRefresher;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

import java.util.UUID;

import org.json.JSONObject;

public final class ABTestingManager {

    /**
     * Guards only the one-time creation of abTestingClient. The code state uses the class monitor
     * instead.
     */
    private final static Object LOCK = new Object();
    private static LifecycleDispatcher abTestingClient = null;
    private static ABTestingListener listener = null;
    private static BroadcastReceiver networkReceiver = null;

    /**
     * Creates one LifecycleDispatcher per process with a StartupRefresher attached. Later calls
     * and a null app do nothing.
     */
    public static void initApplication(Application app) {
        if (app == null) {
            return;
        }
        synchronized (LOCK) {
            if (abTestingClient == null) {
                abTestingClient = new LifecycleDispatcher(app);
                abTestingClient.addListener(new StartupRefresher(app));
            }
        }
    }
    //业务变量：会话id， 是否启动ABTesting，启动时是否重试，是否初始化
    private static String sessionId;
    /**
     * Returned by isEnabled. ABTestingResponse logs the raw response in hex only while this is
     * true.
     */
    private static boolean enabled = false;
    /**
     * Example: with 1, a failed first attempt is retried once with 0 left, and a second failure
     * ends the request through notifyFinished(false).
     */
    private static int retryCount = 1;//0不重试

    private static boolean initDone = false;
    /**
     * The first requestCodes call moves this from null to false. If the device is offline then, it
     * stays false, so later calls skip the connectivity test and go straight to the network.
     */
    private static Boolean requestInFlight = null; //null=第一次未启动，true=正在启动，false=启动完成
    /**
     * When true, saveCodes also sends the JSON as a local broadcast.
     */
    private static boolean broadcastEnabled = false;
    private static boolean joinBroadcastEnabled = false; //是否启用“加入实验”场景广播
    /**
     * Read and written only through the synchronized accessors. setCodes clears it once server
     * codes arrive, after which only session data is used.
     */
    private static LocalABTestingCodes localCodes = null; //本地存储的ABTesting缓存代码

    /***
     * 请求ABTesting代码
     */
    public static void requestCodes(Context context) {
        requestCodes(context, false);
    }


    /**
     * 请求ABTesting代码
     */
    public static void requestCodes(Context context, boolean sync) {
        if (context == null) {
            ABTestingLogger.error("ABTestingManager", "requestABTestingCode context == null");
            return;
        }
        // The checks run in this order: null context, SDK readiness via canRequest, a request
        // already in flight, then the first-run connectivity test.
        if(!canRequest()){
            return;
        }
        if (requestInFlight != null && requestInFlight) { //正在启动网络请求
            return;
        }

        if (requestInFlight == null) { //第一次启动
            requestInFlight = false;
            //第一次启动且没有网络连接则取消
            if (!ConnectionChecker.isConnected(context)) {
                ABTestingLogger.debug("ABTestingManager", "requestABTestingCode: no connection & first startup");
                return;
            }
        }

        ABTestingCodeRequester requester = new ABTestingCodeRequester();
        // The callbacks keep the application context rather than the caller's, and the request
        // starts with the full retry budget.
        requestWithRetry(requester, context.getApplicationContext(), sync, retryCount);
    }

    /**
     * ABTesting代码保存监听器
     */
    public static void setListener(ABTestingListener obj) {
        listener = obj;
    }

    /**
     * 存储本地缓存代码
     */
    private synchronized static void setLocalCodes(LocalABTestingCodes codes) {
        // As a static synchronized method, this locks the class object, which is the same monitor
        // used by the block in isInExperiment.
        localCodes = codes;
    }

    /**
     * 初始化AB测试
     */
    public synchronized static void initAbTesting(final ExperimentRule[] rules) {
        // Needs an SDK context with non-empty app and encryption keys. Without them it returns
        // before initDone is set, so a later call can attempt initialisation again.
        final SdkContext teemoContext = SdkContext.getInstance();
        if (teemoContext == null || TextUtils.isEmpty(teemoContext.getAppKey())
                || TextUtils.isEmpty(teemoContext.getEncryptKey())) {
            ABTestingLogger.debug("ABTestingManager", "init: failed, context" +
                    " or appKey is empty or aesKey is empty");
            return;
        }
        final Context appContext = teemoContext.getContext().getApplicationContext();
        //第一次或SessionID清空后，设置一次Session ID
        if (!initDone) {
            StorageManager store = teemoContext.getStorageManager();
            sessionId = store.get(StorageKeys.SESSION_ID);
            // A new random id is generated and stored only in the main process. Other processes
            // keep whatever the store returned, which may be empty.
            if ((sessionId == null || sessionId.length() == 0) & teemoContext.isMainProcess()) {
                sessionId = UUID.randomUUID().toString();
                store.put(StorageKeys.SESSION_ID, sessionId);
            }
        } else {
            // Only the first call that passes the key check does any work; every later call
            // returns here.
            return;
        }

        SharedPreferences prefs = getSessionPrefs(appContext);
        AbTestCodes sessionCodes = AbTestCodes.fromJson(prefs.getString("sessional_data", ""));

        // Without session data, the raw server JSON from the legacy store is merged using its
        // saved request time. If that store is empty, local codes are built from the rules by
        // device bucket. If the legacy text is not a valid JSON object, neither source is set and
        // nothing is saved below.
        if (sessionCodes == null) {
            //检查旧SP中保存的数据
            SharedPreferences olderSp = appContext.getSharedPreferences("sp_ab_testing",
                    Context.MODE_MULTI_PROCESS);
            String jsonStringOld = olderSp.getString("ab_codes", "");
            if (!"".equals(jsonStringOld) && jsonStringOld.length() != 0) {
                try {
                    JSONObject json = new JSONObject(jsonStringOld);
                    sessionCodes = new AbTestCodes();
                    sessionCodes.mergeFrom(json, olderSp.getLong("last_request_time", 0));
                } catch (Exception e) {
                    ABTestingLogger.error("ABTestingManager", e.toString());
                }
            } else {
                setLocalCodes(new LocalABTestingCodes(teemoContext, rules));
            }
        }

        // This local variable shadows the field and is read through the synchronized getter.
        LocalABTestingCodes localCodes = getLocalCodes();
        //保存本地缓存代码到SharedPreferences
        String json = "";
        if (sessionCodes != null) {
            // Example: session codes with timeoutMillis 0 have no timeout, so every process start
            // resets their counts and access time. With a timeout set, they are reset only after
            // it has passed.
            if (!sessionCodes.hasTimeout() || sessionCodes.isExpired()) {
                sessionCodes.refresh();
            }

            // Session codes go to both the session preferences and saveCodes. Local codes reach
            // only saveCodes and are rebuilt from the rules on the next start.
            json = sessionCodes.toString();
            prefs.edit().putString("sessional_data", json).apply();
            saveCodes(teemoContext.getContext(), json);

        } else if (localCodes != null) {
            json = localCodes.toString();
            saveCodes(teemoContext.getContext(), json);
        }

        initDone = true;

		//API 24以上网络切换只能通过注册监听实现
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkReceiver == null) {
            // The receiver is created on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the field can change between posting this runnable and
                    // running it.
                    if (networkReceiver != null) {
                        return;
                    }

                    ABTestingLogger.debug("ABTestingManager", "run: register connectivity receiver on API 24+");
                    networkReceiver = new ABTestingNetworkBroadcastReceiver();
                    appContext.registerReceiver(networkReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            });
        }

        // Registered once per process, because initDone stops every later pass.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE"); //广播方式获取ABTesting代码
        filter.addAction("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE"); //注册广播方式更新ABTesting代码
        LocalBroadcastManager.getInstance(appContext).registerReceiver(
                new ABTestingBroadcastReceiver(), filter);

    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 判断是否在AB测试里
     * @param codeID 代码ID
     * @return true:在测试里， false:不在测试里
     */
	public static boolean isInExperiment(Context context, int codeID) {
        // Ids of zero or less are never in an experiment and cause no reads or writes.
        if (context == null) {
            Log.e("ABTestingManager", "isInABTesting context == null");
            return false;
        }

        if (codeID <= 0) {
            return false;
        }

        SharedPreferences prefs = getSessionPrefs(context.getApplicationContext());
        LocalABTestingCodes localCodes = getLocalCodes();
        String json = "";
        boolean isInLocal = false;
        boolean isInSession = false;
        boolean isInLocalNewJoin = false;
        boolean isInSessionNewJoin = false;
        boolean isLocalUpdated = false;
        boolean isSessionUpdated = false;

        //本地存储的ABTesting
        synchronized (ABTestingManager.class) {
            // Session data takes priority, and local codes are consulted only when no session JSON
            // is stored. Parsing, counting and writing back happen under the class monitor, so two
            // lookups in this process cannot both start from the same stored counts.
            AbTestCodes sessionCodes = AbTestCodes.fromJson(prefs.getString("sessional_data", ""));
            if (sessionCodes != null) {
                boolean[] res = sessionCodes.findCodeFlags(codeID);
                isInSession = res[0];
                isInSessionNewJoin = res[1];
                isSessionUpdated = res[2];
                json = sessionCodes.toString();
                // Written back on every call so the updated count and access time persist. Local
                // codes live only in memory.
                prefs.edit().putString("sessional_data", json).apply();
            } else if (localCodes != null) {
                boolean[] res = localCodes.findCodeFlags(codeID);
                isInLocal = res[0];
                isInLocalNewJoin = res[1];
                isLocalUpdated = res[2];
                json = localCodes.toString();
            }
        }

        //cache updated
        if (isLocalUpdated || isSessionUpdated) {
            // The third flag is true on every hit and on an expiry refresh, so each hit
            // republishes the codes.
            saveCodes(context, json);
        }

        // new joining
        if (isInLocalNewJoin || isInSessionNewJoin) {
            // Fires when this hit took the code's count to 1. That also happens on the first hit
            // after an expiry refresh has reset the counts.
            ABTestingLogger.debug("ABTestingManager", "====== new joining ======");
            ABTestingBroadcast.sendNewJoining(context, json, codeID, joinBroadcastEnabled);
        }

        boolean isInCode = isInLocal || isInSession;

        return isInCode;
    }

    /**
     * 判断是否在AB测试里
     * @param selector 选择器
     * @return true:在测试里， false:不在测试里
     */
    public static boolean isInExperiment(Context context, ExperimentSelector selector) {
        if (selector == null) {
            return false;
        }
        // Gray builds check the selector's primary code and other builds its fallback code. A
        // fallback of zero or less makes the result false.
        boolean isGrey = SdkContext.getInstance().isGrayVersion();
        int codeID = isGrey ? selector.getPrimaryCode() : selector.getFallbackCode();
		return isInExperiment(context, codeID);
    }

    /**
     * 获取存储在SharedPreferences中的JSON格式字符串
     */
	public static String getCodeString(Context context) {
        return getCodeString(context, false);
    }

    /**
     * 获取存储在SharedPreferences中的JSON格式字符串
     * @param updateVisitTime 是否更新访问时间
     */
    public static String getCodeString(Context context, boolean  updateVisitTime) {
        // Falls back to the local codes' JSON, or an empty string, when no session JSON is stored.
        // Only the session path can update and persist the access time.
        if (context == null) {
            ABTestingLogger.error("ABTestingManager", "getABTestingCodeString context == null");
            return "";
        }
        SharedPreferences prefs  = getSessionPrefs(context.getApplicationContext());
        AbTestCodes sessionCodes
                = AbTestCodes.fromJson(prefs.getString("sessional_data", ""));

        if (sessionCodes == null) {
            LocalABTestingCodes localCodes = getLocalCodes();
            return localCodes != null ? localCodes.toString() : "";
        }

        if (updateVisitTime) {
            sessionCodes.touch();
            final String json = sessionCodes.toString();
            getSessionPrefs(context.getApplicationContext()).edit().putString(
                    "sessional_data", json
            ).apply();

            return json;
        }

        // Without updateVisitTime, the stored session data is returned unchanged and nothing is
        // written.
        return sessionCodes.toString();
    }

    /**
     * 保存服务器下发的ABTesting代码
     * @param context 上下文
     * @param jsonStringCodes：接收到的JSON格式字符串
     */
	private synchronized static void setCodes(Context context, String jsonStringCodes) {
        if (context == null) {
            ABTestingLogger.error("ABTestingManager", "setABTestingCodes context == null");
            return;
        }
        SharedPreferences prefs = getSessionPrefs(context.getApplicationContext());
        AbTestCodes sessionCodes
                = AbTestCodes.fromJson(prefs.getString("sessional_data", ""));
        // 没有会话数据时，以本地策略为基础
        if (sessionCodes == null) {
            // Without stored session data, a new AbTestCodes starts from the local codes, if any,
            // before the server codes are merged with the current time.
            sessionCodes = new AbTestCodes();
            LocalABTestingCodes localCodes = getLocalCodes();
            if (localCodes != null) {
                sessionCodes.copyFrom(localCodes);
            }
        }

        try {
            sessionCodes.mergeFrom(new JSONObject(jsonStringCodes), System.currentTimeMillis());

        } catch (Exception e) {
            // A parse or merge failure is only logged. The session codes are still saved, local
            // codes are cleared, and the raw server string and request time are still recorded in
            // "sp_ab_testing".
            ABTestingLogger.error("ABTestingManager", e.toString());
        }

        String json = sessionCodes.toString();
        prefs.edit().putString("sessional_data", json).apply();
        // After this save the local codes are cleared, so isInExperiment and getCodeString use
        // only the session data in preferences from then on.
        saveCodes(context, json);

        //清空本地缓存
        setLocalCodes(null);

        //存储jsonStringCodes及请求时间到SP中
        context.getApplicationContext().getSharedPreferences(
                "sp_ab_testing", Context.MODE_MULTI_PROCESS).edit()
                .putString("ab_codes", jsonStringCodes == null ? "" : jsonStringCodes)
                .putLong("last_request_time", System.currentTimeMillis()).apply();

    }

    /**
     * 请求ABTesting代码，失败时按剩余次数重试
     */
    private static void requestWithRetry(final ABTestingCodeRequester requester,
                                         final Context context, final boolean isSync, final int retries) {
        // Only a negative budget ends here without a request, and it clears the in-flight flag.
        if (retries < 0) {
            requestInFlight = false;
            return;
        }

        // Set before the request, so requestCodes ignores further calls until notifyFinished or a
        // negative budget clears it.
        requestInFlight = true;

        requester.requestCode(new ABTestingCallback() {
            @Override
            public void onFailure(Exception e) {
                ABTestingLogger.error("ABTestingManager", e.toString());
                String msg;
                // In sync mode the retry runs on this same thread and finishes before the log line
                // below is written.
                if (retries > 0) {
                    requestWithRetry(requester, context, isSync, retries - 1);
                    msg = "handleException: retry : " + retries;

                } else {
                    notifyFinished(false);
                    msg = "handleException: retry failed";
                }
                ABTestingLogger.debug("ABTestingManager", msg);
            }

            // Clears the in-flight flag and hands the listener the currently stored codes, read
            // without touching their access time.
            private void notifyFinished(boolean isSuccess) {
                requestInFlight = false;
                String json = ABTestingManager.getCodeString(context, false);
				if (listener != null) {
                    listener.onRequestFinished(json);
                }
            }

            @Override
            public void onResponse(ABTestingCallback.Response response) {
                int statusCode = response.getCode();
                // Only HTTP 200 is parsed. The payload is null when the packet reports an error
                // status, has a wrong length or fails to decrypt; in that case the stored codes
                // are kept, but the listener still receives them. Other HTTP codes finish at once
                // without a retry.
                if (statusCode == 200) {
                    byte[] responseBytes = response.getBody();
                    String jsonStringCodes = requester.parseResponse(responseBytes).getPayload();
                    if (!TextUtils.isEmpty(jsonStringCodes)) {
                        ABTestingLogger.debug("ABTestingManager", "server response ab_codes: " + jsonStringCodes);
                        setCodes(context, jsonStringCodes);
                    }
                    notifyFinished(true);
                } else {
                    notifyFinished(false);
                    ABTestingLogger.error("ABTestingManager",
                            "httpResponse.code()=" +statusCode);
                }
            }
        }, isSync);
    }

    /**
     * The checks run in this order: SDK context present, no migration running, network switch on,
     * a 16-character app key, a 32-character encryption key, and a key version of at least 1. The
     * first failure returns false.
     */
    public static boolean canRequest() {
        SdkContext teemoContext = SdkContext.getInstance();
        if (teemoContext == null) {
            ABTestingLogger.warn("ABTestingManager", "ABTesting teemoContext=null");
            return false;
        }
        if (teemoContext.isMigrating()) {
            return false;
        }

        //网络开关关闭
        if (!teemoContext.isSwitchOn(Switcher.NETWORK)) {
            ABTestingLogger.warn("ABTestingManager",
                    "ABTesting cancelled refreshing since current NETWORK switcher is Off");
            return false;
        }

        if (TextUtils.isEmpty(teemoContext.getAppKey()) || teemoContext.getAppKey().length() != 16) {
            ABTestingLogger.warn("ABTestingManager", "ABTesting appKey is invalid");
            return false;
        }

        if (TextUtils.isEmpty(teemoContext.getEncryptKey()) || teemoContext.getEncryptKey().length() != 32) {
            ABTestingLogger.warn("ABTestingManager", "ABTesting encryptKey is invalid");
            return false;
        }

        if (teemoContext.getAppKeyVersion() < 1) {
            ABTestingLogger.warn("ABTestingManager", "ABTesting appKeyVersion input error");
            return false;
        }

        return true;
    }


    /**
     * Time of the last stored server response, or 0 if none has been saved.
     */
    public static long getLastRequestTime(Context appContext) {
        return appContext.getApplicationContext().getSharedPreferences("sp_ab_testing", Context.MODE_MULTI_PROCESS)
                .getLong("last_request_time", 0);
    }

    /**
     * Writes the JSON under "ab_info" in InfoStorage first, then notifies the listener, then
     * broadcasts if enabled.
     */
    private static void saveCodes(Context context, String json) {
        com.renvozo.library.analytics.sdk.db.InfoStorage.save(context,
                "ab_info", json);
        if (listener != null) {
            listener.onCodesSaved(json);
        }

        if (broadcastEnabled) {
            ABTestingBroadcast.sendCode(context, json);
        }
    }

    /**
     * All session reads and writes use this one file, opened in multi-process mode.
     */
    private static SharedPreferences getSessionPrefs(Context context) {
        return context.getSharedPreferences("sp_sessional_ab", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Locks the class object, the same monitor used by setLocalCodes, setCodes, initAbTesting and
     * the block in isInExperiment.
     */
    private static synchronized LocalABTestingCodes getLocalCodes() {
        return localCodes;
    }
}
