/*
 * Holds process-wide switches for HD and AR features, starting at true and replaced on first use
 * by values saved under the "HardwareOnlineSwitchAdapter" preference group. getInstance builds the
 * single instance lazily, and its constructor loads the stored switches once; after that the
 * getters only read fields. Every public check goes through isHdEnabled, so the platform level and
 * the HD encoding switch gate all the other features.
 */
package com.renvozo.hardwareonlineswitchadapter;

import android.os.Build;

import com.renvozo.library.util.prefs.PreferenceUtils;

import okhttp3.OkHttpClient;

/**
 * 查询硬件功能开关
 */
public class HardwareOnlineSwitch {

    public static final String ID = "a";

    /**
     * Volatile, so a thread that skips the synchronized block in getInstance sees the reference
     * only after construction has been published.
     */
    private static volatile HardwareOnlineSwitch instance;
    private OkHttpClient httpClient;

    private boolean hdEncodingEnabled = true; //高清相关
    private boolean hdImportEnabled = true;
    private boolean hdRecordEnabled = true;
    private boolean hdSaveEnabled = true;

    private boolean arEnabled = true; //AR
    private boolean liveArEnabled = true;

    private boolean variousBackgroundEnabled = true;

    private long cacheIntervalMillis = 3600000L; // 1小时

    private boolean disabledFlag = false;

    private HardwareOnlineSwitch() {
        httpClient = new OkHttpClient();
        loadSwitches();
    }

    public static HardwareOnlineSwitch getInstance() {
        if (instance == null) {
            synchronized (HardwareOnlineSwitch.class) {
                if (instance == null) {
                    instance = new HardwareOnlineSwitch();
                }
            }
        }
        return instance;
    }

    /**
     * Each stored key falls back to the field's current value, so a key that was never written
     * leaves that feature on.
     */
    private void loadSwitches() {
        // 加载sp中之前保存的数据
        hdEncodingEnabled = PreferenceUtils.getBoolean("HardwareOnlineSwitchAdapter", "hd_encoding", hdEncodingEnabled);
        hdImportEnabled = PreferenceUtils.getBoolean("HardwareOnlineSwitchAdapter", "hd_import", hdImportEnabled);
        hdRecordEnabled = PreferenceUtils.getBoolean("HardwareOnlineSwitchAdapter", "hd_record", hdRecordEnabled);
        hdSaveEnabled = PreferenceUtils.getBoolean("HardwareOnlineSwitchAdapter", "hd_save", hdSaveEnabled);

        arEnabled = PreferenceUtils.getBoolean("HardwareOnlineSwitchAdapter", "ar", arEnabled);
        liveArEnabled = PreferenceUtils.getBoolean("HardwareOnlineSwitchAdapter", "live_ar", liveArEnabled);

        variousBackgroundEnabled = PreferenceUtils.getBoolean("HardwareOnlineSwitchAdapter", "various_background", variousBackgroundEnabled);
    }

    private boolean isSdkSupported() {
        // VERSION_CODES.JELLY_BEAN_MR2 = 18
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Example: on API 17 every check below returns false even if all stored switches are true. On
     * API 18 with hd_encoding saved as false, every check also returns false.
     */
    public boolean isHdEnabled() {
        return isSdkSupported() && hdEncodingEnabled;
    }

    public boolean isHdSaveEnabled() {
        return isHdEnabled() && hdSaveEnabled;
    }

    public boolean isArEnabled() {
        return isHdEnabled() && arEnabled;
    }

    public boolean isVariousBackgroundEnabled() {
        return isHdEnabled() && variousBackgroundEnabled;
    }
}
