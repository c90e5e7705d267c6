package com.renvozo.library.analytics.gid;

import android.content.Context;

import com.renvozo.library.analytics.sdk.storage.StorageKeys;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

import java.util.UUID;

/**
 * Stand-in for the analytics SDK's global id: made once on this device (a random id, as no id
 * server is reached) and kept in the analytics storage.
 */
public class GidProvider {

    private static final GidProvider INSTANCE = new GidProvider();

    private volatile String gid;

    public static GidProvider getInstance() {
        return INSTANCE;
    }

    public synchronized String obtain(Context context) {
        if (gid == null) {
            StorageManager storage = new StorageManager(context);
            gid = storage.get(StorageKeys.GID);
            if (gid == null) {
                gid = UUID.randomUUID().toString().replace("-", "");
                storage.put(StorageKeys.GID, gid);
            }
        }
        return gid;
    }

    /** The id, or null before the analytics context has started. */
    public String getGid() {
        return gid;
    }
}
