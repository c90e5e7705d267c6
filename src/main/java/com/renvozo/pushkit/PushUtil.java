/*
 * Helpers shared by the push requests. A single tagged Logger carries every log line. buildAliases
 * turns the known ids of the device into JSON array text, and small probes report the package
 * name, whether a network is connected, the ROM display string and whether Google Play services is
 * installed. The four notify methods report the outcome of token and alias requests only as debug
 * log lines.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;

/**
 * Helpers of the push requests: logging, aliases, package name, network and ROM probes, and the
 * result notices of token/alias requests (logged; the app does not listen for them).
 */
public class PushUtil {

    /**
     * One instance is shared by the whole module through getLogger, so all push log lines carry
     * the same tag.
     */
    private static final Logger LOGGER = new Logger("PushKit");

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Aliases of this device as a JSON array text, e.g. ["uid_12","imei_x","oaid_y"]; "" when none
     * is known (uid 0 counts as unknown).
     */
    public static String buildAliases(long uid, String imei, String oaid) {
        // Each alias gets a fixed prefix and the order is always uid, imei, oaid. For example, uid
        // 12 with an empty imei and oaid "y" gives ["uid_12","oaid_y"].
        JSONArray aliases = new JSONArray();
        // Negative uids are skipped as well, not just 0.
        if (uid > 0) {
            aliases.put("uid_" + uid);
        }
        if (!TextUtils.isEmpty(imei)) {
            aliases.put("imei_" + imei);
        }
        if (!TextUtils.isEmpty(oaid)) {
            aliases.put("oaid_" + oaid);
        }
        // An empty array becomes "" rather than "[]", so callers can test for no aliases with an
        // empty-string check.
        return aliases.length() == 0 ? "" : aliases.toString();
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getRomVersion(Context context) {
        // The result is the build's display string and does not depend on the context passed in.
        return Build.DISPLAY;
    }

    /**
     * 0: Google Play services not installed, 1: installed.
     */
    public static int getGmsStatus(Context context) {
        try {
            // getPackageInfo throws when the package is absent. Any exception here, including one
            // from a null context, yields 0.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void notifyTokenUploadResult(Context context, boolean success, String token, int channel,
                                               String msgId, String extraInfo, String errors) {
        // Only the outcome, channel, msgId, extra info and errors reach the log line. The token
        // itself is not written.
        LOGGER.debug("token upload " + (success ? "ok" : "failed") + " channel=" + channel + " msgId=" + msgId
                + " extra=" + extraInfo + " errors=" + errors);
    }

    public static void notifyCombineTokenResult(Context context, boolean success, String token, int channel,
                                                String manuToken, int manuChannel, String msgId, String extraInfo,
                                                String errors) {
        // Both channels are logged so a failed combine can be traced to the vendor channel
        // involved.
        LOGGER.debug("token combine " + (success ? "ok" : "failed") + " channel=" + channel + " manuChannel="
                + manuChannel + " msgId=" + msgId + " extra=" + extraInfo + " errors=" + errors);
    }

    public static void notifyBindAliasResult(Context context, boolean success, String token, int channel, long uid,
                                             String imei, String oaid, String errors) {
        LOGGER.debug("bind alias " + (success ? "ok" : "failed") + " channel=" + channel + " errors=" + errors);
    }

    public static void notifyUnbindAliasResult(Context context, boolean success, String token, int channel, long uid,
                                               String imei, String oaid, String errors) {
        LOGGER.debug("unbind alias " + (success ? "ok" : "failed") + " channel=" + channel + " errors=" + errors);
    }

    /**
     * Log of the push module, over android.util.Log.
     */
    public static class Logger {

        private final String tag;

        /**
         * The constructor is package-private, so only code in this package can create a Logger.
         */
        Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            Log.d(tag, message);
        }

        public void debugError(String message, Throwable e) {
            Log.d(tag, message, e);
        }

        public void warn(String message) {
            Log.w(tag, message);
        }
    }
}
