package com.renvozo.library.analytics.sdk.db;

import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.storage.StorageManager;

/**
 * Stand-in for the analytics SDK's stored-value helper.
 */
public class DataHelper {

    /**
     * Stores value under key when it is non-empty and returns it; with an empty value returns
     * what is stored.
     */
    public static String readOrStore(StorageManager storage, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            storage.put(key, value);
            return value;
        }
        return storage.get(key);
    }

    /** No user account is signed in to the analytics SDK here. */
    public static String getMeituAccount() {
        return null;
    }
}
