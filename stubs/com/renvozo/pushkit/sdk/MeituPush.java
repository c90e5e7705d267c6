package com.renvozo.pushkit.sdk;

import android.app.NotificationManager;
import android.content.Context;

import com.renvozo.pushkit.PushConfig;
import com.renvozo.pushkit.PushRequests;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

/**
 * Stand-in for the push SDK's facade. Start members: the context and small notification icon,
 * the start options and channels (kept; no push service is reached from here), the country bound
 * after location. Token and click members: the token of the channel in use (from PushConfig), the
 * combine state, the click report (PushRequests), clearing shown notifications.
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
        boundImei = imei;
    }

    public static String getBoundImei() {
        return boundImei;
    }
}
