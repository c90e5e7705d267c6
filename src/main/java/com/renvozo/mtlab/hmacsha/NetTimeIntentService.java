/*
 * Keeps a shared seconds timestamp taken from the Date header of the configured time URL. It
 * refreshes that value at most once per hour of elapsed realtime as intents are handled, and falls
 * back to the device clock when the request fails.
 */
package com.renvozo.mtlab.hmacsha;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetTimeIntentService extends IntentService {


    /**
     * Seconds since the epoch; it starts as the device clock at class load, so readers have a
     * value before any query.
     */
    public static long lastNetTime = System.currentTimeMillis() / 1000;

    /**
     * Seconds of elapsed realtime at the last query, or -1 before the first one.
     */
    private static long lastQueryAt = -1;


    public NetTimeIntentService() {
        this("netTimeService");
    }

    public NetTimeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long now = SystemClock.elapsedRealtime() / 1000;
        // Elapsed realtime ignores wall-clock changes; after a query at 100 s, intents are skipped
        // through 3700 s and the next refresh happens at 3701 s. The mark is set before the
        // request, so a failed request also waits the full hour.
        if (lastQueryAt < 0 || now - lastQueryAt > 3600) {
            lastQueryAt = now;
            URLConnection uc = null;
            try {
                URL url = new URL(NetTimeSetting.getTimeUrl());
                uc = url.openConnection();//生成连接对象
                uc.connect(); //发出连接
                lastNetTime = uc.getDate() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                lastNetTime = System.currentTimeMillis() / 1000;
            } finally {
                if (uc instanceof HttpURLConnection) {
                    ((HttpURLConnection) uc).disconnect();
                }
            }
        }

    }
}
