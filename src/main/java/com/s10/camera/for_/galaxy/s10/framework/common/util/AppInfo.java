package com.s10.camera.for_.galaxy.s10.framework.common.util;

import com.renvozo.library.util.d.SharedPreferencesUtils;

/**
 * The user's app settings and small app state, kept in the "AppInfo" preferences table: photo
 * switches (acne and spot removal, watermark, saving the original), the praise dialog, the update
 * apk download and the feedback contact.
 */
public class AppInfo {

    private static final String TABLE = "AppInfo";
    private static final String KEY_REMOVE_ACNE = "KEY_REMOVE_ACNE";
    private static final String KEY_REMOVE_NEVUS = "KEY_REMOVE_NEVUS";
    private static final String KEY_WATERMARK = "KEY_WATERMARK";
    private static final String KEY_SAVE_ORIGINAL = "KEY_SAVE_ORIGINAL";
    private static final String KEY_PRAISE_SHOWN = "KEY_PRAISE_SHOWN";
    private static final String KEY_DOWNLOAD_ID = "KEY_DOWNLOAD_ID";
    private static final String KEY_UPDATE_APK_URL = "KEY_UPDATE_APK_URL";
    private static final String KEY_CONTACT = "KEY_CONTACT";

    /** Below this much RAM (MB) the photo is processed once, without a second full-size copy. */
    private static final long DUAL_BITMAP_MIN_MEMORY = 3072L;

    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getContact() {
        return SharedPreferencesUtils.get(TABLE, KEY_CONTACT, "");
    }

    public void setContact(String contact) {
        SharedPreferencesUtils.put(TABLE, KEY_CONTACT, contact);
    }

    public static boolean isRemoveAcneEnabled() {
        return SharedPreferencesUtils.get(TABLE, KEY_REMOVE_ACNE, true);
    }

    public static void setRemoveAcneEnabled(boolean enabled) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_REMOVE_ACNE, enabled);
    }

    public static boolean isAcneRemovalEnabled() {
        return isRemoveAcneEnabled();
    }

    public static boolean isRemoveNevusEnabled() {
        return SharedPreferencesUtils.get(TABLE, KEY_REMOVE_NEVUS, false);
    }

    public static void setRemoveNevusEnabled(boolean enabled) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_REMOVE_NEVUS, enabled);
    }

    /** Spots are the moles (nevus) the setting removes. */
    public static boolean isSpotRemovalEnabled() {
        return isRemoveNevusEnabled();
    }

    /** No setting offers wrinkle removal: off. */
    public static boolean isWrinkleRemovalEnabled() {
        return false;
    }

    public static boolean isWatermarkEnabled() {
        return SharedPreferencesUtils.get(TABLE, KEY_WATERMARK, true);
    }

    public static void setWatermarkEnabled(boolean enabled) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_WATERMARK, enabled);
    }

    public static boolean isWatermarkOn() {
        return isWatermarkEnabled();
    }

    public static boolean isSaveOriginalEnabled() {
        return SharedPreferencesUtils.get(TABLE, KEY_SAVE_ORIGINAL, false);
    }

    public static void setSaveOriginalEnabled(boolean enabled) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_SAVE_ORIGINAL, enabled);
    }

    public static boolean isOriginalSaveEnabled() {
        return isSaveOriginalEnabled();
    }

    /** The quick-save path's watermark flag (with no Time atmosphere): the watermark setting. */
    public static boolean shouldSaveToGallery() {
        return isWatermarkEnabled();
    }

    /** Saves are counted (for the praise dialog). */
    public static boolean isCountDisabled() {
        return false;
    }

    /** Enough memory to keep the original and the processed photo side by side. */
    public static boolean isDualBitmapSupported() {
        return MemoryUtils.getTotalMemory() >= DUAL_BITMAP_MIN_MEMORY;
    }

    /** The confirm page's watermark flag (shown, and drawn on save): the watermark setting. */
    public static boolean isSupportedDevice() {
        return isWatermarkEnabled();
    }

    public static boolean hasShownPraise() {
        return SharedPreferencesUtils.get(TABLE, KEY_PRAISE_SHOWN, false);
    }

    public static void setPraiseShown(boolean shown) {
        SharedPreferencesUtils.putBoolean(TABLE, KEY_PRAISE_SHOWN, shown);
    }

    /** The id of the update apk download, 0 when none is recorded. */
    public static long getDownloadId() {
        return SharedPreferencesUtils.get(TABLE, KEY_DOWNLOAD_ID, 0L);
    }

    public static void setDownloadId(long id) {
        SharedPreferencesUtils.put(TABLE, KEY_DOWNLOAD_ID, id);
    }

    public static String getUpdateApkUrl() {
        return SharedPreferencesUtils.get(TABLE, KEY_UPDATE_APK_URL, "");
    }

    public static void setUpdateApkUrl(String url) {
        SharedPreferencesUtils.put(TABLE, KEY_UPDATE_APK_URL, url);
    }
}
