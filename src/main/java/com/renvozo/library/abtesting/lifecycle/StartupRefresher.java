/*
 * Refreshes A/B codes when the app returns to the foreground. The first onAppResume after a cold
 * start is skipped, because that start has only just happened. A later resume calls
 * ABTestingManager.requestCodes only if at least an hour has passed since the last request time
 * and the network is available.
 */
package com.renvozo.library.abtesting.lifecycle;

import android.content.Context;

import com.renvozo.library.abtesting.ABTestingLogger;
import com.renvozo.library.abtesting.ABTestingManager;
import com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils;

public class StartupRefresher implements AppLifecycleListener {
    private final Context context;
    /**
     * Starts as true, so the first resume after construction is treated as cold even if onAppStart
     * was never delivered.
     */
    private boolean coldStart = true;

    public StartupRefresher(Context context) {
        this.context = context;
    }

    @Override
    public void onAppStart() {
        // 冷启动时也会执行 onAppResume ，因此我们需要在 onAppStart 的时候设置一个 marker 来区分热启动和冷启动
        coldStart = true;
    }

    @Override
    public void onAppResume() {
        if (coldStart) {
            coldStart = false;
            ABTestingLogger.log("HostStartupRefresh", "onAppResume: cold startup");
            return;
        }
        if (context == null) {
            ABTestingLogger.log("HostStartupRefresh", "onAppResume: context == null");
            return;
        }
        long lastRequestTime = ABTestingManager.getLastRequestTime(context);
        long current = System.currentTimeMillis();
        // 相差一个小时则刷新
        if (current - lastRequestTime >= 1000 * 60 * 60L) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                ABTestingLogger.log("HostStartupRefresh", "onAppResume: requestABTestingCode");
                ABTestingManager.requestCodes(context);
            } else {
                ABTestingLogger.log("HostStartupRefresh", "onAppResume: no networking");
            }
        } else {
            ABTestingLogger.log("HostStartupRefresh", "onAppResume: code is not timeout, skip");
        }
    }

    @Override
    public void onAppPause() {

    }

    @Override
    public void onAppStop() {

    }
}
