package com.renvozo.library.application;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the utility library's application base class: keeps the running application so
 * that code without a context can reach it through a() / getApplication(). The instance is set in
 * attachBaseContext, before the subclass's onCreate runs.
 */
public class BaseApplication extends Application {

    private static Application application;

    public static Application a() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }
}
