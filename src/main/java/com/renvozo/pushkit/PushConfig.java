package com.renvozo.pushkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Persistent push state, in the preferences file {@link #PREFS_NAME}: server hosts (settings; the
 * push server answers a strategy with the API host to use), identity for aliases, the tokens of each
 * channel, pending statistics and request bookkeeping.
 */
public class PushConfig {

    public static final String PREFS_NAME = "push_config";
    public static final String KEY_API_HOST = "api_host";
    public static final String KEY_STRATEGY_HOST = "strategy_host";
    /** Key of the token info last confirmed by the server. */
    public static final String KEY_TOKEN_INFO = "key_token_info";

    private static final String KEY_PENDING_TOKEN = "pending_token_info";
    private static final String KEY_TOKEN_PREFIX = "token_info_";
    private static final String KEY_UID = "uid";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_OLD_UID = "old_uid";
    private static final String KEY_OLD_IMEI = "old_imei";
    private static final String KEY_OLD_OAID = "old_oaid";
    private static final String KEY_PENDING_TRIED = "pending_tried_pkgs";
    private static final String KEY_PENDING_SUCCESS = "pending_success_pkgs";
    private static final String KEY_PENDING_WAKED = "pending_waked_pkgs";
    private static final String KEY_REBIND = "rebind";
    private static final String KEY_UPLOAD_FAILED = "upload_failed";
    private static final String KEY_LAST_REQUEST_TIME = "last_request_time";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_MANU_CHANNEL = "manu_channel";
    private static final String KEY_COMBINE = "combine";
    private static final String KEY_BEEN_WAKED_TIME = "been_waked_time";
    private static final String KEY_NOTIFICATION_SWITCH = "notification_switch";
    private static final String KEY_WAKE_SHIELD_PREFIX = "wake_shield_";
    private static final String KEY_INSTALL_TOKEN = "install_token";

    private static volatile PushConfig instance;

    private final Gson gson = new Gson();

    public static PushConfig getInstance() {
        if (instance == null) {
            synchronized (PushConfig.class) {
                if (instance == null) {
                    instance = new PushConfig();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PushCore.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- hosts ----

    public String getApiHost() {
        return prefs().getString(KEY_API_HOST, "");
    }

    public void setApiHost(String host) {
        prefs().edit().putString(KEY_API_HOST, host).apply();
    }

    public String getStrategyHost() {
        return prefs().getString(KEY_STRATEGY_HOST, "");
    }

    // ---- identity (aliases) ----

    public long getUid() {
        return prefs().getLong(KEY_UID, 0L);
    }

    /** The IMEI bound after start, else the one handed to the push SDK at start, if any. */
    public String getImei() {
        if (!TextUtils.isEmpty(MeituPush.getBoundImei())) {
            return MeituPush.getBoundImei();
        }
        InitOptions options = MeituPush.getInitOptions();
        return options == null ? null : options.getImei();
    }

    public String getOaid() {
        return prefs().getString(KEY_OAID, null);
    }

    public long getOldUid() {
        return prefs().getLong(KEY_OLD_UID, 0L);
    }

    public String getOldImei() {
        return prefs().getString(KEY_OLD_IMEI, null);
    }

    public String getOldOaid() {
        return prefs().getString(KEY_OLD_OAID, null);
    }

    public void clearOldAliases() {
        prefs().edit().remove(KEY_OLD_UID).remove(KEY_OLD_IMEI).remove(KEY_OLD_OAID).apply();
    }

    // ---- tokens ----

    /**
     * The token of the plain channel for this install: made once, then kept.
     */
    public synchronized String getInstallToken() {
        String token = prefs().getString(KEY_INSTALL_TOKEN, null);
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_INSTALL_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Stores the token of its channel; it becomes the confirmed token on {@link #commitTokenInfo()}.
     */
    public void saveTokenInfo(TokenInfo tokenInfo) {
        if (tokenInfo == null || tokenInfo.pushChannel == null) {
            return;
        }
        String json = gson.toJson(tokenInfo);
        prefs().edit()
                .putString(KEY_TOKEN_PREFIX + tokenInfo.pushChannel.getPushChannelId(), json)
                .putString(KEY_PENDING_TOKEN, json)
                .apply();
    }

    public void commitTokenInfo() {
        String pending = prefs().getString(KEY_PENDING_TOKEN, null);
        if (pending != null) {
            prefs().edit().putString(KEY_TOKEN_INFO, pending).remove(KEY_PENDING_TOKEN).apply();
        }
    }

    public TokenInfo loadTokenInfo(String key) {
        String json = prefs().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, TokenInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public TokenInfo getTokenInfoByChannelId(int channelId) {
        return loadTokenInfo(KEY_TOKEN_PREFIX + channelId);
    }

    public TokenInfo getTokenInfo(PushChannel channel) {
        return channel == null ? null : getTokenInfoByChannelId(channel.getPushChannelId());
    }

    /** Token of the single channel in use (not combined). */
    public TokenInfo getSingleTokenInfo() {
        return getTokenInfoByChannelId(getChannel());
    }

    /** Token of the vendor channel combined with the plain one. */
    public TokenInfo getManuTokenInfo() {
        return getTokenInfoByChannelId(prefs().getInt(KEY_MANU_CHANNEL, 0));
    }

    /**
     * True when the token in use differs from the one the server last confirmed.
     */
    public boolean isTokenChanged() {
        TokenInfo confirmed = loadTokenInfo(KEY_TOKEN_INFO);
        TokenInfo current = getCombine() == 1 ? getTokenInfo(PushChannel.MT_PUSH) : getSingleTokenInfo();
        if (confirmed == null || current == null) {
            return false;
        }
        return !TextUtils.equals(confirmed.deviceToken, current.deviceToken)
                || confirmed.pushChannel != current.pushChannel;
    }

    // ---- pending statistics (JSON arrays of package names) ----

    private List<String> readList(String key) {
        String json = prefs().getString(key, null);
        List<String> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    public List<String> getPendingTriedPkgs() {
        return readList(KEY_PENDING_TRIED);
    }

    public List<String> getPendingSuccessPkgs() {
        return readList(KEY_PENDING_SUCCESS);
    }

    /** A new mutable list each call. */
    public List<String> getPendingWakedPkgs() {
        return readList(KEY_PENDING_WAKED);
    }

    public void savePendingTriedPkgs(String json) {
        prefs().edit().putString(KEY_PENDING_TRIED, json).apply();
    }

    public void savePendingSuccessPkgs(String json) {
        prefs().edit().putString(KEY_PENDING_SUCCESS, json).apply();
    }

    public void savePendingWakedPkgs(String json) {
        prefs().edit().putString(KEY_PENDING_WAKED, json).apply();
    }

    // ---- request bookkeeping ----

    public boolean isRebind() {
        return prefs().getBoolean(KEY_REBIND, false);
    }

    public void setRebind(boolean rebind) {
        prefs().edit().putBoolean(KEY_REBIND, rebind).apply();
    }

    public void setUploadFailed(boolean failed) {
        prefs().edit().putBoolean(KEY_UPLOAD_FAILED, failed).apply();
    }

    public long getLastRequestTime() {
        return prefs().getLong(KEY_LAST_REQUEST_TIME, 0L);
    }

    public void setLastRequestTime(long time) {
        prefs().edit().putLong(KEY_LAST_REQUEST_TIME, time).apply();
    }

    public int getChannel() {
        return prefs().getInt(KEY_CHANNEL, 0);
    }

    /** The single channel in use; not combined. */
    public void setChannel(int channel) {
        prefs().edit().putInt(KEY_CHANNEL, channel).putInt(KEY_COMBINE, 0).apply();
    }

    /** The vendor channel combined with the plain one. */
    public void setManuChannel(int channel) {
        prefs().edit().putInt(KEY_MANU_CHANNEL, channel).putInt(KEY_COMBINE, 1).apply();
    }

    /** -1 before a strategy chose channels, 0 single channel, 1 combined. */
    public int getCombine() {
        return prefs().getInt(KEY_COMBINE, -1);
    }

    public void setBeenWakedTime(long time) {
        prefs().edit().putLong(KEY_BEEN_WAKED_TIME, time).apply();
    }

    /**
     * Ids of the channels this client can use, as a JSON array text, e.g. "[1]".
     */
    public String getClientChannels() {
        PushChannel[] channels = MeituPush.getChannels();
        StringBuilder sb = new StringBuilder("[");
        if (channels != null) {
            for (PushChannel channel : channels) {
                if (channel == null) {
                    continue;
                }
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(channel.getPushChannelId());
            }
        }
        return sb.append(']').toString();
    }

    /** 1 = the app lets pushes show notifications. */
    public int getNotificationSwitch() {
        return prefs().getInt(KEY_NOTIFICATION_SWITCH, 1);
    }

    /** True when wake tasks of this type (1 or 2) must not run. */
    public boolean isWakeShielded(int type) {
        return prefs().getBoolean(KEY_WAKE_SHIELD_PREFIX + type, false);
    }
}
