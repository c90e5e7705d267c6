/*
 * Classifies the device's active network as an int code and reduces that code to a yes/no
 * availability check.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.util.Locale;

public class NetworkUtils {

    /**
     * Returns -3 when there is no active network and -1 when one exists but is not connected.
     * Returns -5 when its extra info contains "wap", 1 otherwise, and -4 if any exception is
     * thrown, for example when context is null.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return -3;
            }
            if (!info.isConnected()) {
                return -1;
            }

            // indexOf >= 0 matches "wap" anywhere in the extra info, including at the start.
            if ((!TextUtils.isEmpty(info.getExtraInfo())) && (info.getExtraInfo().toLowerCase(Locale.US).indexOf("wap") >= 0)) {
                return -5;
            }

            return 1;
        } catch (Exception e) {
            Debug.b(e);
        }
        return -4;
    }

    public static boolean isNetworkAvailable(Context context) {
        int networkType = getNetworkType(context);
        // Both 1 and -5 count as available, so a connected "wap" network passes; -1, -3 and -4 do
        // not.
        return (networkType == 1) || (networkType == -5);
    }
}
