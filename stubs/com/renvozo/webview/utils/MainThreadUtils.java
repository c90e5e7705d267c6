// Stand-in for the web SDK's main-thread helper: getMainHandler() is the main-looper handler,
// runOnMainThread(runnable) runs the runnable on the main thread (at once when already there).
package com.renvozo.webview.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {
    private static volatile Handler handler;

    public static Handler getMainHandler() {
        if (handler == null) {
            synchronized (MainThreadUtils.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }
}
