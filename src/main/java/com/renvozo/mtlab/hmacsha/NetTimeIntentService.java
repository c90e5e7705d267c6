package com.renvozo.mtlab.hmacsha;

import android.app.IntentService;
import android.content.Intent;

import java.net.URL;
import java.net.URLConnection;

public class NetTimeIntentService extends IntentService {


    /**
     * Seconds, seeded with the device clock when the class loads.
     */
    public static long lastNetTime = System.currentTimeMillis() / 1000;


    public NetTimeIntentService() {
        this("netTimeService");
    }

    public NetTimeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long now = System.currentTimeMillis() / 1000;
        // Queries network time at most once per 3600 seconds; later intents within that hour do
        // nothing.
        if (now - lastNetTime > 3600) {
            try {
                URL url = new URL(NetTimeSetting.getTimeUrl());
                URLConnection uc = url.openConnection();//生成连接对象
                uc.connect(); //发出连接
                lastNetTime = uc.getDate() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure it falls back to the device clock, so the hour window restarts
                // either way.
                lastNetTime = System.currentTimeMillis() / 1000;
            }
        }

    }
}
