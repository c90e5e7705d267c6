package com.renvozo.pushkit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;
import com.renvozo.pushkit.sdk.info.WakeBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Shared parts of the push module: the HTTP client of its requests, channel registration, handing a
 * parsed message to the app, the store of packages to wake and the wake schedule.
 */
public class PushCore {

    private static volatile PushCore instance;

    private OkHttpClient httpClient;
    private final PackageStore packageStore = new PackageStore();
    private final WakeManager wakeManager = new WakeManager();
    private PushChannel[] registeredChannels;
    private final Map<PushChannel, TokenInfo> issuedTokens = new HashMap<>();
    private int finishedRequests;

    public static PushCore getInstance() {
        if (instance == null) {
            synchronized (PushCore.class) {
                if (instance == null) {
                    instance = new PushCore();
                }
            }
        }
        return instance;
    }

    public static Context getAppContext() {
        return MeituPush.getContext();
    }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    /**
     * Counts requests that got an answer or failed.
     */
    public synchronized void onRequestFinished() {
        finishedRequests++;
    }

    /**
     * Registers the channels the strategy chose. The plain channel issues this install's token
     * (PushConfig); vendor push services are not on this device and issue none. Each token issued is
     * handed to the app's push receiver as a token broadcast.
     */
    public synchronized void registerChannels(PushChannel[] channels) {
        registeredChannels = channels;
        issuedTokens.clear();
        PushUtil.getLogger().debug("registerChannels " + java.util.Arrays.toString(channels));
        for (PushChannel channel : channels) {
            if (channel == PushChannel.MT_PUSH) {
                TokenInfo tokenInfo = new TokenInfo(PushConfig.getInstance().getInstallToken(), channel);
                issuedTokens.put(channel, tokenInfo);
                Context context = getAppContext();
                Intent intent = new Intent(MeituPushReceiver.ACTION_TOKEN);
                intent.setPackage(context.getPackageName());
                intent.putExtra(MeituPushReceiver.EXTRA_TOKEN, tokenInfo.deviceToken);
                intent.putExtra(MeituPushReceiver.EXTRA_CHANNEL, channel.getPushChannelId());
                context.sendBroadcast(intent);
            }
        }
    }

    /** The token a registered channel issued, null if none. */
    public synchronized TokenInfo getIssuedToken(PushChannel channel) {
        return issuedTokens.get(channel);
    }

    /**
     * Hands a parsed message to the app's push receiver as a push broadcast; null (a dry run) is
     * only logged.
     */
    public void dispatchPushInfo(PushInfo pushInfo) {
        Context context = getAppContext();
        if (pushInfo == null || context == null) {
            PushUtil.getLogger().debug("dispatchPushInfo: nothing to show");
            return;
        }
        Intent intent = new Intent(MeituPushReceiver.ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MeituPushReceiver.EXTRA_PAYLOAD, pushInfo.payload);
        context.sendBroadcast(intent);
    }

    public PackageStore getPackageStore() {
        return packageStore;
    }

    public WakeManager getWakeManager() {
        return wakeManager;
    }

    /**
     * Packages named by the strategy (package -> its wake data), kept in preferences.
     */
    public static class PackageStore {

        private static final String PREFS_NAME = "push_packages";
        private static final String KEY_MAP = "package_map";

        private SharedPreferences prefs() {
            return getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public synchronized Map<String, String> getPackageMap() {
            String json = prefs().getString(KEY_MAP, null);
            Map<String, String> map = null;
            if (json != null) {
                try {
                    map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
                    }.getType());
                } catch (Exception e) {
                    map = null;
                }
            }
            return map == null ? new HashMap<String, String>() : map;
        }

        /** Null clears the store. */
        public synchronized void savePackageMap(Map<String, String> map) {
            if (map == null) {
                prefs().edit().remove(KEY_MAP).apply();
            } else {
                prefs().edit().putString(KEY_MAP, new Gson().toJson(map)).apply();
            }
        }

        public synchronized void removePackages(List<String> packages) {
            if (packages == null || packages.isEmpty()) {
                return;
            }
            Map<String, String> map = getPackageMap();
            for (String pkg : packages) {
                map.remove(pkg);
            }
            savePackageMap(map);
        }
    }

    /**
     * Wake tasks of the strategy. Waking other apps is not done here: the tasks are only kept, with
     * the time they become due.
     */
    public static class WakeManager {

        private List<WakeBean> tasks;
        private long dueTime;

        public synchronized void scheduleWake(long delayMs, List<WakeBean> wakeTasks) {
            tasks = wakeTasks;
            dueTime = System.currentTimeMillis() + delayMs;
            PushUtil.getLogger().debug("scheduleWake " + (wakeTasks == null ? 0 : wakeTasks.size()) + " tasks in " + delayMs + " ms");
        }
    }
}
