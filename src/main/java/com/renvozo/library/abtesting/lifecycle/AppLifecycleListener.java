/*
 * Callbacks for app-level cold start, foreground, background and destruction, which
 * LifecycleDispatcher fans out to its listeners.
 */
package com.renvozo.library.abtesting.lifecycle;

public interface AppLifecycleListener {
    /**
     * App冷启动会调用
     */
    void onAppStart();

    /**
     * App回到前台时会调用
     */
    void onAppResume();

    /**
     * App退回后台时会调用
     */
    void onAppPause();

    /**
     * App被完全销毁会调用
     */
    void onAppStop();
}
