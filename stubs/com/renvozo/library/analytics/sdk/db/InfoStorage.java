package com.renvozo.library.analytics.sdk.db;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's info table (values attached to every upload, like "ab_info").
 */
public class InfoStorage {

    public static void save(Context context, String key, String value) {
        PropertyStore.write(context, key, value);
    }

    public static String read(Context context, String key) {
        return PropertyStore.read(context, key);
    }
}
