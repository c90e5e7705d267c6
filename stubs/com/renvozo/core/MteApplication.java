package com.renvozo.core;

import android.content.Context;

/**
 * Stand-in for the native core's application holder: keeps the application context for the
 * native wrappers that look it up later.
 */
public class MteApplication {

    private static final MteApplication INSTANCE = new MteApplication();

    private Context context;

    public static MteApplication getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
