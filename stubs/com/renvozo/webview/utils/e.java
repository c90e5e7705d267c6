// Stand-in for the web SDK's main-thread helper: a() is the main-looper handler, a(runnable) runs
// the runnable on the main thread (at once when already there).
package com.renvozo.webview.utils;

import android.os.Handler;
import android.os.Looper;

public class e {
    private static volatile Handler handler;

    public static Handler a() {
        if (handler == null) {
            synchronized (e.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    public static void a(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            a().post(runnable);
        }
    }
}
