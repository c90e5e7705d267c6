package com.renvozo.pushkit.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.pushkit.PushConfig;
import com.renvozo.pushkit.PushCore;
import com.renvozo.pushkit.PushRequests;
import com.renvozo.pushkit.PushUtil;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the push SDK's facade. Start: the context and small notification icon, then, on the
 * SDK's own worker, the channel strategy from the strategy host (PushConfig, a setting), the channels
 * it names registered (PushCore), the token uploaded and aliases bound, and the plain channel's
 * message connection opened (PushConnection); without a strategy host push stays off. A message that
 * arrives is acknowledged and handed to the app's push receiver (PushCore.dispatchPushInfo). Other
 * members: the country bound after location, the IMEI bound later (aliases bound again), the token
 * of the channel in use, the combine state, the click report, clearing shown notifications. Every
 * request is one of PushRequests'.
 */
public class MeituPush {

    private static Context context;
    private static int smallIcon;
    private static InitOptions options;
    private static PushChannel[] channels;
    private static String country;

    public static void initContextAndSmallIcon(Context ctx, int iconRes) {
        context = ctx.getApplicationContext();
        smallIcon = iconRes;
    }

    public static void initAsync(InitOptions initOptions, boolean debug, PushChannel[] pushChannels) {
        options = initOptions;
        channels = pushChannels;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "push-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static void start() {
        if (TextUtils.isEmpty(PushConfig.getInstance().getStrategyHost())) {
            PushUtil.getLogger().warn("no push strategy host set: push stays off");
            return;
        }
        if (!PushRequests.requestStrategy()) {
            return;
        }
        // Vendor channels issue no token here, so only the plain channel's token goes up (a
        // combined upload needs both).
        TokenInfo tokenInfo = PushCore.getInstance().getIssuedToken(PushChannel.MT_PUSH);
        if (tokenInfo == null || !PushRequests.uploadToken(tokenInfo)) {
            return;
        }
        PushRequests.bindAliases();
        PushConnection.open(tokenInfo);
    }

    /**
     * A payload arrived through a channel: a message that parses (not a dry run) is acknowledged to
     * the server and handed to the app's receiver.
     */
    static void onMessageArrived(String payload) {
        PushInfo pushInfo = PushRequests.parsePushInfo(payload);
        if (pushInfo == null) {
            return;
        }
        PushRequests.reportMsgReceived(pushInfo);
        PushCore.getInstance().dispatchPushInfo(pushInfo);
    }

    public static void bindCountry(String countryCode) {
        country = countryCode;
    }

    public static Context getContext() {
        return context;
    }

    public static int getSmallIcon() {
        return smallIcon;
    }

    public static InitOptions getInitOptions() {
        return options;
    }

    public static PushChannel[] getChannels() {
        return channels;
    }

    public static String getCountry() {
        return country;
    }

    /**
     * -1 before a strategy answer chose channels, 0 for one channel, 1 for the plain channel combined
     * with a vendor one.
     */
    public static int isCombine() {
        return PushConfig.getInstance().getCombine();
    }

    /**
     * The token in use: the plain channel's when combined, else the single channel's; null before
     * one was issued.
     */
    public static TokenInfo getTokenInfo() {
        if (isCombine() == 1) {
            return PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
        }
        return PushConfig.getInstance().getSingleTokenInfo();
    }

    public static void requestMsgClick(PushInfo pushInfo, PushChannel pushChannel) {
        // No report without a configured push API host (PushConfig.setApiHost).
        if (pushInfo == null || pushChannel == null || PushConfig.getInstance().getApiHost().isEmpty()) {
            return;
        }
        PushRequests.reportMsgClicked(pushInfo, pushChannel);
    }

    public static void clearNotification() {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private static volatile String boundImei;

    /**
     * The IMEI learnt after start (phone-state permission granted later); used for aliases.
     */
    public static void bindIMEI(String imei) {
        if (TextUtils.equals(imei, boundImei)) {
            return;
        }
        boundImei = imei;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (getTokenInfo() != null) {
                    PushConfig.getInstance().setRebind(true);
                    PushRequests.bindAliases();
                }
            }
        });
    }

    public static String getBoundImei() {
        return boundImei;
    }
}
