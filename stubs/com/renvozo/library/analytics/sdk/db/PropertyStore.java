package com.renvozo.library.analytics.sdk.db;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's property table (channel, ab code...), over SharedPreferences.
 */
public class PropertyStore {

    public static void write(Context context, String key, String value) {
        context.getSharedPreferences("analytics_properties", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String read(Context context, String key) {
        return context.getSharedPreferences("analytics_properties", Context.MODE_PRIVATE).getString(key, null);
    }
}
