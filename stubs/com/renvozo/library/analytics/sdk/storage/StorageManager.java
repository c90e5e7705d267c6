package com.renvozo.library.analytics.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the analytics SDK's key-value storage, over a SharedPreferences file.
 */
public class StorageManager {

    private final SharedPreferences prefs;

    public StorageManager(Context context) {
        prefs = context.getSharedPreferences("analytics_storage", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
