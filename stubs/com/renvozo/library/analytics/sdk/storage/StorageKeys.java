package com.renvozo.library.analytics.sdk.storage;

/**
 * Stand-in for the analytics SDK's storage key names.
 */
public class StorageKeys {
    public static final String SESSION_ID = "session_id";
    public static final String GID = "gid";
    public static final String IMEI = "imei";
    public static final String DEVICE_ID = "device_id";
    public static final String ANDROID_ID = "android_id";
    public static final String HARDWARE_ID = "hardware_id";
    public static final String SIM_ID = "sim_id";
}
