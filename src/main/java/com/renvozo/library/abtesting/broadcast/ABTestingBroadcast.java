/*
 * Publishes A/B testing state through LocalBroadcastManager, so only receivers in the same process
 * see it. Three intents are sent: the current code JSON under "data"; a new-joining notice
 * carrying both the code string and the numeric code; and an analytics event intent recording
 * entry into a test. sendNewJoining always sends the analytics event, and it sends the joining
 * notice only when newJoin is true.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.renvozo.library.abtesting.ABTestingLogger;
import com.renvozo.library.abtesting.ABTestingManager;

import java.util.HashMap;
import java.util.Map;

public class ABTestingBroadcast {
    /**
     * Gets the current code string from ABTestingManager.getCodeString with false and passes it to
     * sendCode.
     */
    public static void sendCurrentCode(Context context) {
        sendCode(context, ABTestingManager.getCodeString(context, false));
    }

    private static void sendIntent(Context context, Intent intent) {
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * Packs the event as a Bundle with id "abcode_enter_test", type 3, source 3 and a HashMap of
     * string params. The map travels as a Serializable, so the receiver has to cast it back to a
     * Map.
     */
    private static void sendEnterStatistics(Context context, int abCode) {
        ABTestingLogger.log("ABTestingBroadcast", "sendABTestingNewEnterStatistics: " + abCode);
        Intent enterCodeStatisticsIntent = new Intent("com.renvozo.library.analytics.ACTION_EVENT_POST");
        Map<String, String> params = new HashMap<>();
        params.put("current_abcode", String.valueOf(abCode));
        params.put("version", "3.5.5");

        Bundle bundle = new Bundle();
        bundle.putString("KEY_LOG_EVENT_ID", "abcode_enter_test");
        bundle.putInt("KEY_LOG_EVENT_TYPE", 3);
        bundle.putInt("KEY_LOG_EVENT_SOURCE", 3);
        bundle.putSerializable("KEY_LOG_EVENT_PARAMS", (java.io.Serializable) params);
        enterCodeStatisticsIntent.putExtras(bundle);

        sendIntent(context, enterCodeStatisticsIntent);
    }

    /**
     * The JSON goes into "data" exactly as given. Nothing is validated, so a null or empty string
     * is still broadcast.
     */
    public static void sendCode(Context context, String json) {
        ABTestingLogger.log("ABTestingBroadcast", "sendABTestingCode: " + json);
        // 设置AB code
        Intent abTestingIntent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_INFO");
        abTestingIntent.putExtra("data", json);

        sendIntent(context, abTestingIntent);
    }

    /**
     * For example, newJoin false with abCode 7 sends only the statistics event for 7.
     */
    public static void sendNewJoining(Context context, String currentCode, int abCode, boolean newJoin) {
        if (newJoin) {
            ABTestingLogger.log("ABTestingBroadcast", "sendNewJoiningABTesting: " + abCode);
            Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_NEW_JOINING");
            intent.putExtra("data", currentCode);
            intent.putExtra("current_abcode", abCode);

            sendIntent(context, intent);
        }
        sendEnterStatistics(context, abCode);
    }
}
