/*
 * Sends the SDK's HTTP calls to the push backend and parses incoming push payloads into PushInfo
 * objects. Each request follows one pattern: gather form fields from PushConfig and the cached
 * TokenInfo, turn them into a form body with toFormBody, post to a path under the API or strategy
 * host, and read the JSON "code" field, where 1 means success. The report and alias calls are
 * enqueued on the shared OkHttp client and handle results in callbacks. uploadToken, combineToken
 * and requestStrategy instead block on execute and return whether the server answered 1, so
 * callers must keep them off the main thread. Results are kept in PushConfig flags and pending
 * lists, which later calls read to retry or skip work.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PopInfo;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.StrategyBean;
import com.renvozo.pushkit.sdk.info.TokenInfo;
import com.renvozo.pushkit.sdk.info.WakeBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRequests {

    /**
     * Process-wide cache filled by getOsVersion; once it holds a non-empty value, that value is
     * returned for every later call whatever osTypeCode is passed.
     */
    private static String osVersion;

    /**
     * Returns 0 only when notifications are enabled on the device and the configured notification
     * switch equals 1; any other combination gives 1. Example: notifications enabled but switch 0
     * gives 1. Sent as the "silent" field by uploadToken, combineToken and bindAliases.
     */
    private static int getSilent(Context context) {
        return DeviceInfo.isNotificationEnabled(context) && PushConfig.getInstance().getNotificationSwitch() == 1 ? 0 : 1;
    }

    /**
     * 解析Push数据
     *
     * @param msg 推送消息的原始 JSON
     */
    public static PushInfo parsePushInfo(final String msg) {
        PushInfo pushInfo = null;
        // Any exception below lands in the catch and makes the method return null. This includes
        // invalid JSON, a non-numeric dryrun value or a non-string button entry.
        try {
            pushInfo = new PushInfo();
            JSONObject jsonObject = new JSONObject(msg);
            // The raw message is stored as payload before any check, but the object is only
            // returned once the scheme and dryrun checks pass.
            pushInfo.payload = msg;

            // optString yields an empty string when sdk_uri is absent, which parses to a Uri with
            // no scheme, so such a message fails the scheme test and returns null.
            Uri uri = Uri.parse(jsonObject.optString("sdk_uri"));
            String scheme = uri.getScheme();

            //验证 scheme 合法性
            if (!"mtpushsdk".equals(scheme)) {
                return null;
            }

            //解析 query
            String taskType = uri.getQueryParameter("task_type");
            pushInfo.taskType = taskType;
            pushInfo.id = jsonObject.optString("id");

            //判断是否为试运行消息
            String dryrun = uri.getQueryParameter("dryrun");
            // Only a dryrun value that parses to exactly 1 counts. Such a message is handed on as
            // a null PushInfo, is not parsed further, and the caller also gets null. Example:
            // dryrun=1 returns null after the dispatch, while dryrun=0 carries on with parsing.
            if (!TextUtils.isEmpty(dryrun) && 1 == Integer.parseInt(dryrun)) {
                PushUtil.getLogger().debug("dryrun for testing msg arrival rate");
                PushCore.getInstance().dispatchPushInfo((PushInfo) null);
                //不再向下执行
                return null;
            }

            // Each field here uses optString, so a missing key becomes an empty string rather than
            // null.
            pushInfo.sdk_uri = jsonObject.optString("sdk_uri");
            pushInfo.title = jsonObject.optString("title");
            pushInfo.desc = jsonObject.optString("desc");
            pushInfo.uri = jsonObject.optString("uri");
            pushInfo.url = jsonObject.optString("url");
            pushInfo.sound = jsonObject.optString("sound");
            pushInfo.attachment = jsonObject.optString("attachment");
            pushInfo.extra = jsonObject.optString("extra");
            pushInfo.pkg = jsonObject.optString("pkg");
            pushInfo.scheme = jsonObject.optString("scheme");

            // popInfo stays null unless the payload carries a "pop" object, and buttons stays
            // unset when that object has no "buttons" array.
            PopInfo pop = new PopInfo();
            JSONObject popJsonObj = jsonObject.optJSONObject("pop");
            if (popJsonObj != null) {
                pop.title = popJsonObj.optString("title");
                pop.desc = popJsonObj.optString("desc");
                String[] buttons = null;
                JSONArray buttonsJsonArray = popJsonObj.optJSONArray("buttons");
                if (buttonsJsonArray != null) {
                    // The array is sized to the JSON array and each element is cast to String. A
                    // numeric or object entry makes the cast throw, and the whole parse then
                    // returns null.
                    buttons = new String[buttonsJsonArray.length()];
                    for (int i = 0; i < buttonsJsonArray.length(); i++) {
                        Object object = buttonsJsonArray.opt(i);
                        buttons[i] = (String) object;
                    }
                    pop.buttons = buttons;
                }

                pushInfo.popInfo = pop;
            }

        } catch (Exception e) {
            pushInfo = null;
            PushUtil.getLogger().debugError("parsePushInfo [" + msg + "]", e);
        }
        return pushInfo;
    }

    /**
     * The special osTypeCode is matched case-insensitively and reads a system property with an
     * empty default; any other non-empty code asks PushUtil for the ROM version. An empty
     * osTypeCode returns "unknown" without touching the cache. An empty looked-up result is stored
     * but fails the isEmpty test, so the next call looks it up again.
     */
    public static String getOsVersion(Context context, String osTypeCode) {
        if (!TextUtils.isEmpty(osVersion)) {
            return osVersion;
        }

        String version;
        if ("6184557077625634817".equalsIgnoreCase(osTypeCode)) {
            version = SystemProperties.get("ro.build.version.meios", "");
        } else {
            if (TextUtils.isEmpty(osTypeCode)) {
                return "unknown";
            }
            version = PushUtil.getRomVersion(context);
        }
        osVersion = version;

        return version;
    }

    /**
     * Copies the map into a URL-encoded form body and skips each entry whose key or value is null.
     * Callers can therefore put possibly null values, such as a missing token or IMEI, and those
     * fields just vanish from the request. Field order follows the map's iteration order, which
     * for HashMap is not insertion order. An empty map gives an empty body.
     */
    public static RequestBody toFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null && value != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Unbinds the previously stored (old) uid, IMEI and OAID aliases from the current device
     * token. Returns without a request when no alias string can be built from the old values or no
     * token is cached. A server code of 1 clears the old aliases in PushConfig; any other outcome
     * keeps them for a later attempt, and each outcome is reported through
     * notifyUnbindAliasResult.
     */
    public static void unbindAliases() {
        final Context context = MeituPush.getContext();
        final String imei = PushConfig.getInstance().getOldImei();
        final String oaid = PushConfig.getInstance().getOldOaid();
        final long uid = PushConfig.getInstance().getOldUid();

        final Map<String, String> params = new HashMap<>();
        String aliases = PushUtil.buildAliases(uid, imei, oaid);
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        } else {
            return;
        }

        //获取本地缓存的token info
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        final String deviceToken = tokenInfo.deviceToken;
        // The channel id, token and old alias parts are read before the async call and captured,
        // so the callback reports exactly the values that were sent.
        final int pushChannelId = tokenInfo.pushChannel.getPushChannelId();
        params.put("channel", String.valueOf(pushChannelId));
        params.put("device_token", deviceToken);

        //start to send request
        final String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + "alias/unbind.json";
        PushUtil.getLogger().debug("start to unbind aliases " + params.toString());
        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        // enqueue returns at once, so this method finishes before the server answers; the result
        // arrives later on an OkHttp callback thread.
        PushCore.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushUtil.getLogger().debugError("unbindAlias error. ", e);
                String errors = e.getMessage();
                PushUtil.notifyUnbindAliasResult(context, false, deviceToken, pushChannelId, uid, imei, oaid, errors);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // code starts at 0, so an unreadable body or invalid JSON counts as failure and
                // its message is passed on as errors.
                int code = 0;
                String errors = null;
                try {
                    String respInfo = response.body().string();
                    JSONObject jsonObject = new JSONObject(respInfo);
                    PushUtil.getLogger().debug("unbindAlias response = " + respInfo);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    PushUtil.getLogger().debugError("unbindAlias", e);
                    errors = e.getMessage();
                }
                if (code == 1) {
                    PushConfig.getInstance().clearOldAliases();
                }
                PushUtil.notifyUnbindAliasResult(context, (code == 1), deviceToken, pushChannelId, uid, imei, oaid, errors);
            }
        });
    }

    /**
     * Posts dstPkgs as a JSON array under app_ids, e.g. ["a.b","c.d"]. On code 1 it removes
     * srcPkgs, not dstPkgs, from the package store. Returns early when dstPkgs is null or empty,
     * or when there is no network. Failures are only logged and are not retried here.
     */
    public static void reportUninstall(Context context, final List<String> srcPkgs, List<String> dstPkgs) {
        if (dstPkgs == null || dstPkgs.size() == 0) {
            PushUtil.getLogger().warn("reqUnisntall return. size=0");
            return;
        }
        // The network check comes before serialization and sending, so an offline call leaves the
        // package store untouched.
        if (!PushUtil.isNetworkAvailable(context)) {
            PushUtil.getLogger().warn("reqUninstall return. no net.");
            return;
        }

        String appIds = new Gson().toJson(dstPkgs);

        Map<String, String> params = new HashMap<>();
        params.put("app_ids", appIds);

        String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + "stats/uninstall.json";
        PushUtil.getLogger().debug("start to reqUninstall: " + params.toString());

        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();

        PushCore.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushUtil.getLogger().debugError("reqUninstall failure", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = 0;
                try {
                    String jsonResp = response.body().string();
                    PushUtil.getLogger().debug("respUninstall=" + jsonResp);
                    JSONObject jsonObject = new JSONObject(jsonResp);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    PushUtil.getLogger().debugError("reqUninstall exception", e);
                }

                // code stays 0 on a read or parse error, so packages are removed only after an
                // explicit code of 1.
                if (code == 1) {
                    PushCore.getInstance().getPackageStore().removePackages(srcPkgs);
                }
            }
        });
    }

    /**
     * Acknowledges receipt of a push. Only a task id equal to "0" is skipped; a null id still goes
     * out, and toFormBody then drops task_id. Nothing is sent when no token is cached. last_bind
     * is included only when the stored last request time is non-zero, and the response is only
     * logged.
     */
    public static void reportMsgReceived(@NonNull PushInfo pushInfo) {
        Context context = MeituPush.getContext();

        String taskId = pushInfo.id;
        String taskType = pushInfo.taskType;
        String sdkUri = pushInfo.sdk_uri;
        if ("0".equals(taskId)) {
            return;
        }

        //获取本地缓存的token info
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("task_id", taskId);
        params.put("task_type", taskType);
        if (!TextUtils.isEmpty(sdkUri)) {
            params.put("sdk_uri", sdkUri);
        }
        params.put("uid", Long.toString(PushConfig.getInstance().getUid()));
        params.put("device_token", tokenInfo.deviceToken);
        params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        //上次绑定或查询成功的时间
        long lastRequestTime = PushConfig.getInstance().getLastRequestTime();
        if (lastRequestTime != 0) {
            params.put("last_bind", Long.toString(lastRequestTime));
        }
        String packageName = PushUtil.getPackageName(context);
        String host = PushConfig.getInstance().getApiHost();
        // The path embeds this app's package name, e.g. host +
        // "com.example.app/push/message/ack.json", so the host string must end with a slash for
        // the path to join correctly.
        String httpUrl = host + packageName + "/push/message/ack.json";
        RequestBody body = toFormBody(params);
        PushUtil.getLogger().debug("reqMsgReceivedAck " + params.toString());
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        PushCore.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushUtil.getLogger().debugError("requestMsgReceivedAck failure.", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the whole body with string() also closes it, which releases the
                // connection; the content itself is only logged.
                String respInfo = response.body().string();
                PushUtil.getLogger().debug("requestMsgReceivedAck response = " + respInfo);
            }
        });
    }

    /**
     * Unlike the receipt ack, this also skips an empty task id. It looks up the device token by
     * the channel the click arrived on rather than using the cached token, so a click from a
     * channel with no stored token is still reported, just without device_token. pushChannel must
     * not be null, since its id is read first.
     */
    public static void reportMsgClicked(PushInfo pushInfo, PushChannel pushChannel) {
        Context context = MeituPush.getContext();

        int pushChannelId = pushChannel.getPushChannelId();

        String taskId = pushInfo.id;
        String taskType = pushInfo.taskType;
        String sdkUri = pushInfo.sdk_uri;
        if (TextUtils.isEmpty(taskId) || "0".equals(taskId)) {
            return;
        }

        String deviceToken = null;
        TokenInfo tokenInfo = PushConfig.getInstance().getTokenInfoByChannelId(pushChannelId);
        if (tokenInfo != null) {
            deviceToken = tokenInfo.deviceToken;
        }

        Map<String, String> params = new HashMap<>();
        params.put("task_id", taskId);
        params.put("task_type", taskType);
        if (!TextUtils.isEmpty(sdkUri)) {
            params.put("sdk_uri", sdkUri);
        }
        params.put("uid", Long.toString(PushConfig.getInstance().getUid()));
        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("device_token", deviceToken);
        }
        params.put("channel", String.valueOf(pushChannelId));
        // imei is put unconditionally, and toFormBody drops it when it is null.
        params.put("imei", PushConfig.getInstance().getImei());

        String packageName = PushUtil.getPackageName(context);
        String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + packageName + "/push/message/clicked.json";

        RequestBody body = toFormBody(params);

        PushUtil.getLogger().debug("reqMsgClickedAck " + params.toString());
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        PushCore.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushUtil.getLogger().debugError("requestMsgClicked error.", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respInfo = response.body().string();
                PushUtil.getLogger().debug("requestMsgClicked response = " + respInfo);
            }
        });
    }

    /**
     * Merges this run's tried and succeeded package lists with the pending lists saved after
     * earlier failed uploads, posts them, and decides what stays pending. The lists are cleared
     * after code 1 and kept on any failure or when offline. The caller's lists receive the pending
     * entries through addAll, so they must be mutable. Nothing is sent without a cached token or
     * when the merged tried list is empty, and in that empty case nothing is saved either.
     */
    public static void uploadWakeStats(List<String> listTried, List<String> listSuccess) {
        Context context = MeituPush.getContext();

        //获取本地缓存的token info
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        //读取之前未上传成功的数据
        List<String> listTriedDb = PushConfig.getInstance().getPendingTriedPkgs();
        List<String> listSuccessDb = PushConfig.getInstance().getPendingSuccessPkgs();
        if (listTriedDb != null && listTriedDb.size() > 0) {
            listTried.addAll(listTriedDb);
        }
        //去重
        Set<String> setTried = new HashSet<>(listTried);
        listTried = new LinkedList<>(setTried);

        if (listSuccessDb != null && listSuccessDb.size() > 0) {
            listSuccess.addAll(listSuccessDb);
        }
        //去重
        Set<String> setSuccess = new HashSet<>(listSuccess);
        listSuccess = new LinkedList<>(setSuccess);

        if (listTried.size() == 0) {
            PushUtil.getLogger().debug("doWakeCount return.listTried is empty");
            return;
        }

        // Both lists are serialized to JSON string arrays here because these exact strings are
        // what gets saved back as pending when the upload does not succeed.
        final String jsonTried = new Gson().toJson(listTried, new TypeToken<List<String>>() {
        }.getType());
        final String jsonSuccess = new Gson().toJson(listSuccess, new TypeToken<List<String>>() {
        }.getType());

        //如果无网络则保存，等待下次尝试上报
        if (!PushUtil.isNetworkAvailable(context)) {
            PushUtil.getLogger().warn("doWakeCount return. no net.");
            PushConfig.getInstance().savePendingTriedPkgs(jsonTried);
            PushConfig.getInstance().savePendingSuccessPkgs(jsonSuccess);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("pkgs_tried", jsonTried);
        params.put("pkgs_success", jsonSuccess);

        //aliases
        String aliases = PushUtil.buildAliases(PushConfig.getInstance().getUid(), PushConfig.getInstance().getImei(), PushConfig.getInstance().getOaid());
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        params.put("device_token", tokenInfo.deviceToken);
        params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + "stats/waking.json";
        PushUtil.getLogger().debug("start to upload wake: " + params.toString());

        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();

        PushCore.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushUtil.getLogger().debugError("upload wake1", e);
                //保存，等待下次尝试上报
                PushConfig.getInstance().savePendingTriedPkgs(jsonTried);
                PushConfig.getInstance().savePendingSuccessPkgs(jsonSuccess);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // getInt, unlike the optInt used elsewhere, throws when "code" is missing; the
                // catch turns that into 0, which keeps the data pending.
                int code;
                try {
                    String respInfo = response.body().string();
                    PushUtil.getLogger().debug("wake response=" + respInfo);
                    JSONObject jsonObject = new JSONObject(respInfo);
                    code = jsonObject.getInt("code");
                } catch (Exception e) {
                    code = 0;
                    PushUtil.getLogger().debugError("upload wake2", e);
                }

                String tried = jsonTried;
                String success = jsonSuccess;
                if (code == 1) {
                    //成功后，保存空字符串
                    tried = "";
                    success = "";
                }

                //保存，等待下次尝试上报
                PushConfig.getInstance().savePendingTriedPkgs(tried);
                PushConfig.getInstance().savePendingSuccessPkgs(success);
            }
        });
    }

    /**
     * Registers the given token with the server synchronously and returns true only on code 1. On
     * success it saves and then commits the token info, stamps the last request time and clears
     * the upload-failed flag. When aliases were sent along, it also clears the rebind flag and
     * reports a successful alias bind. Any other code, or any thrown error, sets upload-failed.
     * tokenInfo must not be null.
     */
    public static boolean uploadToken(TokenInfo tokenInfo) {
        Context context = MeituPush.getContext();

        String token = null;
        int channel;
        final Map<String, String> params = new HashMap<>();

        token = tokenInfo.deviceToken;
        channel = tokenInfo.pushChannel.getPushChannelId();

        final String deviceToken = token;
        final int pushChannelId = channel;
        // The alias parts are captured once, so the request and the later alias callback use the
        // same values.
        final long uid = PushConfig.getInstance().getUid();
        final String imei = PushConfig.getInstance().getImei();
        final String oaid = PushConfig.getInstance().getOaid();
        final int silent = getSilent(context);
        final int obsolete = PushConfig.getInstance().isTokenChanged() ? 1 : 0;
        //上次绑定或查询成功的时间
        final long lastRequestTime = PushConfig.getInstance().getLastRequestTime();

        params.put("device_token", tokenInfo.deviceToken);
        params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        params.put("silent", String.valueOf(silent));
        params.put("changed", Integer.toString(obsolete));
        // last_request_time is always sent, as 0 when nothing was recorded, whereas
        // reportMsgReceived omits it in that case.
        params.put("last_request_time", Long.toString(lastRequestTime));

        //aliases
        String aliases = PushUtil.buildAliases(uid, imei, oaid);
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        final String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + "token/upload.json";
        PushUtil.getLogger().debug("start to uploadToken: " + params.toString());

        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        OkHttpClient client = PushCore.getInstance().getHttpClient();
        Response response = null;
        boolean status = false;
        String errors = null;
        int code = 0;
        String msgId = null;
        String extraInfo = null;
        String respInfo = null;

        try {
            // execute blocks the calling thread until the server answers or the client gives up.
            // onRequestFinished runs both after a normal return and in the catch.
            response = client.newCall(request).execute();
            PushCore.getInstance().onRequestFinished();

            // A missing or empty body leaves code at 0 and counts as failure, while a non-JSON
            // body throws and takes the catch path instead.
            if (response.body() != null) {
                respInfo = response.body().string();
                PushUtil.getLogger().debug("upload response = " + respInfo);
            }
            if (!TextUtils.isEmpty(respInfo)) {
                JSONObject jsonObject = new JSONObject(respInfo);
                code = jsonObject.optInt("code");
            }

            if (code == 1) {
                long timecurrent = System.currentTimeMillis();
                PushUtil.getLogger().debug("bind token success ");
                // The token is saved and committed only after code 1, so this method stores no
                // token that the server rejected.
                PushConfig.getInstance().saveTokenInfo(tokenInfo);
                PushConfig.getInstance().commitTokenInfo();

                PushConfig.getInstance().setLastRequestTime(timecurrent);
                PushConfig.getInstance().setUploadFailed(false);
                if (!TextUtils.isEmpty(aliases)) {
                    PushConfig.getInstance().setRebind(false);
                }

                //解析信息，并通知回调
                msgId = ResponseParser.getMsgId(response);
                extraInfo = ResponseParser.getExtraInfo(response);
                status = true;
            } else {
                PushUtil.getLogger().debug("bind token failed ");
                PushConfig.getInstance().setUploadFailed(true);
                status = false;
            }

            // errors is still null on this path; only the catch fills it.
            PushUtil.notifyTokenUploadResult(context, (code == 1), tokenInfo.deviceToken, tokenInfo.pushChannel.getPushChannelId(), msgId, extraInfo, errors);

            //绑定token成功且有别名时，同时回调别名绑定结果
            if (code == 1 && !TextUtils.isEmpty(aliases)) {
                PushUtil.notifyBindAliasResult(context, true, deviceToken, pushChannelId, uid, imei, oaid, null);
            }
        } catch (Throwable e) {
            PushUtil.getLogger().debugError("uploadToken errors ", e);
            //标记该次请求失败
            PushCore.getInstance().onRequestFinished();
            PushConfig.getInstance().setUploadFailed(true);
            errors = e.getMessage();
            PushUtil.notifyTokenUploadResult(context, false, tokenInfo.deviceToken, tokenInfo.pushChannel.getPushChannelId(), msgId, extraInfo, errors);
        }
        return status;
    }

    /**
     * Same flow as uploadToken, but registers two tokens in one request: info as
     * device_token/channel and manuTokenInfo as manu_token/manu_channel. On code 1 both are saved
     * before a single commitTokenInfo call. Returns true only on code 1. Both arguments must be
     * non-null, since their fields are read up front.
     */
    public static boolean combineToken(TokenInfo info, TokenInfo manuTokenInfo) {
        Context context = MeituPush.getContext();

        final Map<String, String> params = new HashMap<>();

        final String tokenMt;
        final int pushChannelMt;
        tokenMt = info.deviceToken;
        pushChannelMt = info.pushChannel.getPushChannelId();

        final long uid = PushConfig.getInstance().getUid();
        final String imei = PushConfig.getInstance().getImei();
        final String oaid = PushConfig.getInstance().getOaid();
        final int silent = getSilent(context);
        final int obsolete = PushConfig.getInstance().isTokenChanged() ? 1 : 0;
        //上次绑定或查询成功的时间
        final long lastRequestTime = PushConfig.getInstance().getLastRequestTime();

        params.put("device_token", info.deviceToken);
        params.put("channel", String.valueOf(info.pushChannel.getPushChannelId()));
        params.put("manu_token", manuTokenInfo.deviceToken);
        params.put("manu_channel", String.valueOf(manuTokenInfo.pushChannel.getPushChannelId()));
        params.put("silent", String.valueOf(silent));
        params.put("changed", Integer.toString(obsolete));
        params.put("last_request_time", Long.toString(lastRequestTime));

        //aliases
        String aliases = PushUtil.buildAliases(uid, imei, oaid);
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        final String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + "token/combine.json";
        PushUtil.getLogger().debug("start to combineToken: " + params.toString());

        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        OkHttpClient client = PushCore.getInstance().getHttpClient();
        Response response = null;
        boolean status = false;
        String errors = null;
        int code = 0;
        String msgId = null;
        String extraInfo = null;
        String respInfo = null;

        try {
            response = client.newCall(request).execute();
            PushCore.getInstance().onRequestFinished();

            if (response.body() != null) {
                respInfo = response.body().string();
                PushUtil.getLogger().debug("combine response = " + respInfo);
            }
            // As in uploadToken, an empty body leaves code at 0 and counts as failure.
            if (!TextUtils.isEmpty(respInfo)) {
                JSONObject jsonObject = new JSONObject(respInfo);
                code = jsonObject.optInt("code");
            }

            if (code == 1) {
                long timecurrent = System.currentTimeMillis();
                PushUtil.getLogger().debug("combine token success ");
                PushConfig.getInstance().saveTokenInfo(info);
                PushConfig.getInstance().saveTokenInfo(manuTokenInfo);
                PushConfig.getInstance().commitTokenInfo();

                PushConfig.getInstance().setLastRequestTime(timecurrent);
                PushConfig.getInstance().setUploadFailed(false);
                if (!TextUtils.isEmpty(aliases)) {
                    PushConfig.getInstance().setRebind(false);
                }

                //解析信息，并通知回调
                msgId = ResponseParser.getMsgId(response);
                extraInfo = ResponseParser.getExtraInfo(response);
                status = true;
            } else {
                PushUtil.getLogger().debug("bind token failed ");
                PushConfig.getInstance().setUploadFailed(true);
                status = false;
            }

            PushUtil.notifyCombineTokenResult(context, (code == 1), info.deviceToken, info.pushChannel.getPushChannelId(), manuTokenInfo.deviceToken, manuTokenInfo.pushChannel.getPushChannelId(),
                    msgId, extraInfo, errors);

            //绑定token成功且有别名时，同时回调别名绑定结果
            if (code == 1 && !TextUtils.isEmpty(aliases)) {
                // The alias result reports info's token and channel, not the third-party ones,
                // matching the device_token field of the request.
                PushUtil.notifyBindAliasResult(context, true, tokenMt, pushChannelMt, uid, imei, oaid, null);
            }
        } catch (Throwable e) {
            PushUtil.getLogger().debugError("combindToken errors ", e);
            //标记该次请求失败
            PushCore.getInstance().onRequestFinished();
            PushConfig.getInstance().setUploadFailed(true);
            errors = e.getMessage();
            PushUtil.notifyCombineTokenResult(context, false, info.deviceToken, info.pushChannel.getPushChannelId(), manuTokenInfo.deviceToken, manuTokenInfo.pushChannel.getPushChannelId(),
                    msgId, extraInfo, errors);
        }
        return status;
    }

    /**
     * Binds the current uid, IMEI and OAID aliases only while the rebind flag is set. The callback
     * clears the flag on code 1 and sets it again on any failure, so the next call retries. Which
     * token goes out depends on MeituPush.isCombine(): -1 sends nothing, 1 sends the token stored
     * under PushChannel.MT_PUSH plus the token from getManuTokenInfo, and 0 sends the single
     * stored token.
     */
    public static void bindAliases() {
        final Context context = MeituPush.getContext();

        boolean rebind = PushConfig.getInstance().isRebind();
        PushUtil.getLogger().debug("checkNeedBindAlias--> isRebind=" + rebind);

        if (!rebind) {
            //无需绑定
            return;
        }

        // deviceToken and pushChannelId keep null and 0 when no token is found, or when isCombine
        // returns anything other than -1, 0 or 1. The bind is still sent without those fields, and
        // the callback reports these defaults.
        String deviceToken = null;
        int pushChannelId = 0;

        //拼接请求参数
        Map<String, String> params = new HashMap<>();

        int combinePush = MeituPush.isCombine();
        if (combinePush == -1) {
            return;
        } else if (combinePush == 1) {
            //mt推送原始token
            TokenInfo tokenInfoMt = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
            //第三方厂商token
            TokenInfo tokenInfoManu = PushConfig.getInstance().getManuTokenInfo();
            // The third-party token is optional; without it manu_token and manu_channel are simply
            // absent from the request.
            if (tokenInfoManu != null) {
                params.put("manu_token", tokenInfoManu.deviceToken);
                params.put("manu_channel", Integer.toString(tokenInfoManu.pushChannel.getPushChannelId()));
            } else {
                PushUtil.getLogger().debug("combine bindAlias. tokenInfoManu is null.");
            }

            if (tokenInfoMt != null) {
                //mt推送原始token
                deviceToken = tokenInfoMt.deviceToken;
                params.put("device_token", deviceToken);
                pushChannelId = tokenInfoMt.pushChannel.getPushChannelId();
                params.put("channel", Integer.toString(pushChannelId));
            } else {
                PushUtil.getLogger().debug("combine bindAlias. tokenInfo is null.");
            }
        } else if (combinePush == 0) {
            TokenInfo tokenInfo = PushConfig.getInstance().getSingleTokenInfo();
            if (tokenInfo != null) {
                deviceToken = tokenInfo.deviceToken;
                params.put("device_token", deviceToken);
                pushChannelId = tokenInfo.pushChannel.getPushChannelId();
                params.put("channel", Integer.toString(pushChannelId));
            } else {
                PushUtil.getLogger().debug("single. tokenInfo is null.");
            }
        }

        final String imei = PushConfig.getInstance().getImei();
        final long uid = PushConfig.getInstance().getUid();
        final String oaid = PushConfig.getInstance().getOaid();
        int silent = getSilent(context);
        // Captured as finals so the async callback reports exactly the token, channel and alias
        // parts that were sent, even if PushConfig changes meanwhile.
        final String token = deviceToken;
        final int channel = pushChannelId;
        //最后完整的参数值
        String aliases = PushUtil.buildAliases(uid, imei, oaid);

        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        params.put("silent", String.valueOf(silent));

        String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + "alias/bind.json";
        PushUtil.getLogger().debug("start to bindAliases channel=" + params.toString());
        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        PushCore.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushUtil.getLogger().debugError("bind aliases errors ", e);
                PushConfig.getInstance().setRebind(true);
                String errors = e.getMessage();
                PushUtil.notifyBindAliasResult(context, false, token, channel, uid, imei, oaid, errors);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = 0;
                String errors = null;
                try {
                    String respInfo = response.body().string();
                    PushUtil.getLogger().debug("bind aliases response = " + respInfo);
                    JSONObject jsonObject = new JSONObject(respInfo);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    PushUtil.getLogger().debugError("bind aliases Exception", e);
                    errors = e.getMessage();
                }
                if (code == 1) {
                    PushUtil.getLogger().debug("bind uid success ");
                    PushConfig.getInstance().setRebind(false);
                } else {
                    PushUtil.getLogger().debug("bind aliases failed ");
                    PushConfig.getInstance().setRebind(true);
                }
                PushUtil.notifyBindAliasResult(context, (code == 1), token, channel, uid, imei, oaid, errors);
            }
        });
    }

    /**
     * Reports packages that woke this app. comPkg is added to the pending list returned by
     * PushConfig, which therefore must be mutable, and the de-duplicated set is posted as
     * pkgs_success. On code 1 the pending list is cleared, and if the posted JSON text contains
     * this app's package name, the been-waked time is set to now. On any failure the JSON is saved
     * back for the next call. Nothing is sent without a cached token.
     */
    public static void reportBeenWaked(String comPkg) {
        //获取本地缓存的token info
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        MeituPush.getContext();

        List<String> listPkg = PushConfig.getInstance().getPendingWakedPkgs();
        // comPkg is added even if it is already pending; the HashSet below removes the repeat.
        listPkg.add(comPkg);
        //去重
        Set<String> setPkg = new HashSet<>(listPkg);
        listPkg = new LinkedList<>(setPkg);

        if (listPkg.size() == 0) {
            PushUtil.getLogger().debug("doBeenWakeCount return. list is empty");
            return;
        }

        final List<String> list = listPkg;
        String text = new Gson().toJson(list, new TypeToken<List<String>>() {
        }.getType());

        Map<String, String> params = new HashMap<>();
        if (list.size() > 0) {
            params.put("pkgs_success", text);
        }

        //aliases
        String aliases = PushUtil.buildAliases(PushConfig.getInstance().getUid(), PushConfig.getInstance().getImei(), PushConfig.getInstance().getOaid());
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        params.put("device_token", tokenInfo.deviceToken);
        params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        String host = PushConfig.getInstance().getApiHost();
        String httpUrl = host + "stats/waked.json";
        PushUtil.getLogger().debug("start to upload beenWake: " + params.toString());

        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();

        final String jsonString = text;

        PushCore.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushUtil.getLogger().debugError("upload beenWake1", e);

                //保存，等待下次尝试上报
                PushConfig.getInstance().savePendingWakedPkgs(jsonString);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;

                try {
                    String respInfo = response.body().string();
                    PushUtil.getLogger().debug("beenWake response=" + respInfo);
                    JSONObject jsonObject = new JSONObject(respInfo);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    code = 0;
                    PushUtil.getLogger().debugError("upload beenWake2", e);
                }

                String info = jsonString;
                if (code == 1) {
                    info = "";
                    // The app's own package name comes from PushCore's app context here, and it is
                    // matched against the raw JSON text.
                    String comPkgSelf = PushCore.getAppContext().getPackageName();
                    if (jsonString.contains(comPkgSelf)) {
                        PushConfig.getInstance().setBeenWakedTime(System.currentTimeMillis());
                    }
                }

                //保存，等待下次尝试上报
                PushConfig.getInstance().savePendingWakedPkgs(info);
            }
        });
    }

    /**
     * Asks the strategy host which push channel to use, sending the device's capabilities for each
     * channel listed in client_channels, and applies the answer synchronously. On code 1 it may
     * switch the API host, records the channel, registers the channel or channels, stores the
     * package map and schedules wakes. Returns true only when code is 1. A null body, an empty or
     * unparsable response, or any other error makes it return false and log the raw response.
     */
    public static boolean requestStrategy() {
        Context context = MeituPush.getContext();
        TokenInfo tokenInfo = MeituPush.getTokenInfo();

        Map<String, String> params = new HashMap<>();
        // Falls back to the token stored under "key_token_info" when none is cached; if neither
        // exists, the request goes out without device_token and channel.
        if (tokenInfo == null) {
            tokenInfo = PushConfig.getInstance().loadTokenInfo("key_token_info");
        }
        if (tokenInfo != null) {
            params.put("device_token", tokenInfo.deviceToken);
            params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        }

        // These device values are read once up front, even when the channel blocks that use them
        // are skipped.
        int emuiApiLevel = DeviceInfo.getEmuiApiLevel(context);
        int hwidVersion = DeviceInfo.getHwidVersion(context);
        int xmsfVersion = DeviceInfo.getXmsfVersion(context);

        String channels = PushConfig.getInstance().getClientChannels();
        params.put("client_channels", channels);

        // Each block below adds its capability fields only when the digits of that channel's id
        // appear in the client_channels string.
        if (channels.contains(Integer.toString(PushChannel.OPPO.getPushChannelId()))) {
            boolean isVersionSupport = DeviceInfo.isOpushSupported(context);
            String key = "support_opush";
            String value = Integer.toString(isVersionSupport ? 1 : 0);
            params.put(key, value);
        }
        if (channels.contains(Integer.toString(PushChannel.VIVO.getPushChannelId()))) {
            boolean isVersionSupport = DeviceInfo.isVpushSupported(context);
            String key = "support_vpush";
            String value = Integer.toString(isVersionSupport ? 1 : 0);
            params.put(key, value);
        }
        if (channels.contains(Integer.toString(PushChannel.MEI_ZU.getPushChannelId()))) {
            String version = DeviceInfo.getFlymeVersion(context);
            if (!TextUtils.isEmpty(version)) {
                params.put("flyme", "" + version);
            }
        }
        if (channels.contains(Integer.toString(PushChannel.FCM.getPushChannelId()))) {
            int status = PushUtil.getGmsStatus(context);
            params.put("has_gms", Integer.toString(status));
        }
        if (channels.contains(Integer.toString(PushChannel.XIAO_MI.getPushChannelId()))) {
            // Version values of 0 or less are omitted, so only values above zero are sent.
            if (xmsfVersion > 0) {
                params.put("xmsf_version", "" + xmsfVersion);
            }
        }
        if (channels.contains(Integer.toString(PushChannel.HUA_WEI.getPushChannelId()))) {
            if (emuiApiLevel > 0) {
                params.put("emui_api_level", "" + emuiApiLevel);
            }
            if (hwidVersion > 0) {
                params.put("hwid_version", "" + hwidVersion);
            }
        }

        boolean shiled2 = PushConfig.getInstance().isWakeShielded(2);
        boolean shiled1 = PushConfig.getInstance().isWakeShielded(1);
        // Builds the JSON list of wake types that are not shielded. If neither is shielded it
        // gives "[1,2]"; if only 1 is shielded, "[2]"; if only 2 is shielded, "[1]". If both are
        // shielded it gives "[]", which is not sent.
        String support_wake = "[" + (shiled1 ? "" : Integer.toString(1)) + (shiled2 || shiled1 ? "" : ",") + (shiled2 ? "" : Integer.toString(2)) + "]";
        //不都屏蔽时才需要上传
        if (!(shiled2 && shiled1)) {
            params.put("support_wake", support_wake);
        }

        PushUtil.getLogger().debug("reqStrategy Param=" + params.toString());

        String packageName = PushUtil.getPackageName(context);
        String host = PushConfig.getInstance().getStrategyHost();
        // This request uses the strategy host rather than the API host, and a successful response
        // below can overwrite the API host.
        String httpUrl = host + packageName + "/push/strategy/channel.json";

        RequestBody body = toFormBody(params);
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        OkHttpClient client = PushCore.getInstance().getHttpClient();
        String respInfo = null;

        boolean status = false;
        try {
            Response response = client.newCall(request).execute();
            PushChannel pushChannel = PushChannel.NONE;
            respInfo = response.body().string();
            Gson gson = new Gson();
            StrategyBean strategyBean = gson.fromJson(respInfo, StrategyBean.class);

            //解析成功，开始赋值
            int code = strategyBean.code;//1 正常


            // Gson parses the whole body into StrategyBean. Only the first entry of channels is
            // used, and channel stays 0 when the array is missing or empty.
            int[] channelArray = strategyBean.channels;
            int channel = 0;
            if (channelArray != null && channelArray.length > 0) {
                channel = channelArray[0];
            }

            boolean isCombine = strategyBean.combine;
            String host1 = strategyBean.host;
            List<WakeBean> listWake = strategyBean.listWakes;
            long delayTime = strategyBean.t_then_wake;
            // Example: a server value of 5000 becomes 30000, while 60000 is kept.
            delayTime = Math.max(30000, delayTime);// 最少 30 秒
            //移除被屏蔽类型的唤醒任务
            if (shiled2) {
                listWake = WakeBean.clearExceptionTask(listWake, 2);
            }
            if (shiled1) {
                listWake = WakeBean.clearExceptionTask(listWake, 1);
            }

            Map<String, String> mapPkg = strategyBean.map;
            //移除当前包名(本包不需要唤醒)
            if (mapPkg != null) {
                mapPkg.remove(context.getPackageName());
            }

            StringBuilder builder = new StringBuilder();
            builder.append("respStrategy    :    ").append("code=").append(code).append(" channelId=").append(channel).append(" combine=").append(isCombine).append(" host=").append(host1).append(" listWake.size=").append((listWake != null && listWake.size() > 0) ? listWake.size() : "").append(" mapPkg.size=").append((mapPkg != null && mapPkg.size() > 0) ? mapPkg.size() : "");
            PushUtil.getLogger().debug(builder.toString());

            //赋值并发起注册
            if (code == 1) {
                // The API host is replaced only by an http or https URL. A missing or malformed
                // host keeps the current one, and any change affects every later request built
                // from getApiHost.
                if (URLUtil.isNetworkUrl(host1)) {
                    PushConfig.getInstance().setApiHost(host1);
                }

                pushChannel = PushChannel.getPushChannel(channel);
                PushChannel pushChannelTemp = PushChannel.NONE;

                // In combined mode MT_PUSH is registered first, then the returned channel, and the
                // returned id is stored as the third-party channel. Otherwise only the returned
                // channel is registered and stored as the main channel.
                if (isCombine) {
                    //合并时同时注册 mt 推送
                    pushChannelTemp = PushChannel.MT_PUSH;
                    //记录三方厂商通道
                    PushConfig.getInstance().setManuChannel(channel);
                } else {
                    PushConfig.getInstance().setChannel(channel);
                }

                PushChannel[] pushChannels = new PushChannel[]{pushChannelTemp, pushChannel};
                if (!isCombine) {//非合并时，只注册一个
                    pushChannels = new PushChannel[]{pushChannel};
                }
                //注册推送
                PushCore.getInstance().registerChannels(pushChannels);

                PushCore.getInstance().getPackageStore().savePackageMap(mapPkg);

                //设定唤醒
                if (listWake != null && listWake.size() > 0) {
                    // Wakes are scheduled only when at least one task remains after the shielded
                    // types were filtered out.
                    PushCore.getInstance().getWakeManager().scheduleWake(delayTime, listWake);
                }
                status = true;
            }
        } catch (Throwable e) {
            PushUtil.getLogger().warn("respStrategy=" + respInfo);
            PushUtil.getLogger().debugError("respStrategy errors", e);
        }
        return status;
    }
}
