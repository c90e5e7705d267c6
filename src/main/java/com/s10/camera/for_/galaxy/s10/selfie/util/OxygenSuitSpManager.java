/*
 * Stores selfie suit settings in the "SP_OxygenSuitSPManger" preference file. It keeps each suit's
 * alpha and makeup alpha, the seek bar type, the selected suit id, and makeup and atmosphere item
 * lists as JSON from the shared Gson instance. Keys are a fixed prefix plus an id, and most
 * writers append "_CONFIRM" when isConfirm is false. Most savers return early unless isConfirm is
 * true, so only confirmed state is written through them. getSuitId also picks the first-launch
 * default from the AbSpManager flags and the ABCodes test codes.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.d.SharedPreferencesUtils;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.abtest.ABCodes;
import com.s10.camera.for_.galaxy.s10.common.utils.AbCodeUtil;
import com.s10.camera.for_.galaxy.s10.common.utils.AbSpManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class OxygenSuitSpManager {

    /**
     * Because unconfirmed calls return first, the key written is always the plain form, e.g. id
     * "12" gives KEY_OXYGEN_SUIT_ALPHA_12.
     */
    public static void saveAlpha(OxygenSuitBean suitBean, boolean isConfirm) {
        if (!isConfirm) {
            return;
        }
        if (suitBean == null) {
            return;
        }
        SharedPreferencesUtils.put(
            "SP_OxygenSuitSPManger",
            String.format("KEY_OXYGEN_SUIT_ALPHA_%s", suitBean.getId())
            + (!isConfirm ? "_CONFIRM" : ""),
            suitBean.getAlpha()
        );
    }

    /**
     * Reads the unsuffixed per-id key whatever isConfirm is. Integer.MIN_VALUE marks both a null
     * bean and a suit with no saved alpha, so callers must test for it.
     */
    public static int getAlpha(OxygenSuitBean suitBean, boolean isConfirm) {
        if (suitBean == null) {
            return Integer.MIN_VALUE;
        }
        return SharedPreferencesUtils.get(
            "SP_OxygenSuitSPManger",
            String.format(Locale.getDefault(), "KEY_OXYGEN_SUIT_ALPHA_%s", suitBean.getId()),
            Integer.MIN_VALUE
        );
    }

    /**
     * Writes for both states: isConfirm true uses the plain key, false appends "_CONFIRM".
     */
    public static void saveSeekBarType(boolean isSeekType, boolean isConfirm) {
        SharedPreferencesUtils.putBoolean(
            "SP_OxygenSuitSPManger",
            "KEY_OXYGEN_SUIT_SEEK_BAR_TYPE" + (!isConfirm ? "_CONFIRM" : ""),
            isSeekType
        );
    }

    /**
     * Uses the same key rule as saveSeekBarType and returns true when nothing is stored yet.
     */
    public static boolean getSeekBarType(boolean isConfirm) {
        return SharedPreferencesUtils.getBoolean(
            "SP_OxygenSuitSPManger",
            "KEY_OXYGEN_SUIT_SEEK_BAR_TYPE" + (!isConfirm ? "_CONFIRM" : ""),
            true
        );
    }

    /**
     * Shared by saveSelectedSuit and the first-launch branch of getSuitId, and applies the suffix
     * rule itself.
     */
    private static void saveSuitId(String suitId, boolean isConfirm) {
        SharedPreferencesUtils.put(
            "SP_OxygenSuitSPManger",
            "KEY_OXYGEN_SUIT_ID" + (!isConfirm ? "_CONFIRM" : "") ,
            suitId
        );
    }

    /**
     * The default is "001". On first launch, if applyAbCodes accepts the test codes, the default
     * becomes "0". If the suit test is also unused and the codes are complete, "0" is saved and
     * returned without reading preferences.
     */
    public static String getSuitId(boolean isConfirm) {
        boolean isWillTest = !AbSpManager.isSuitAbTestUsed() && AbSpManager.isFirstLaunch() && AbSpManager.isAbCodeComplete();
        String defaultSuitId = "001";
        if (AbSpManager.isFirstLaunch() &&
            AbCodeUtil.applyAbCodes(OxygenApplication.getInstance(), ABCodes.getTestCodes())) {
            defaultSuitId = "0";
            if (isWillTest) {
                // The mark is set before saving, so a later call on the same launch skips this
                // branch as long as isSuitAbTestUsed reflects it.
                AbSpManager.markSuitAbTestUsed();
                saveSuitId(defaultSuitId, isConfirm);
                return defaultSuitId;
            }
        }
        String key = "KEY_OXYGEN_SUIT_ID";
        // The stored id wins over whichever default was chosen above, and the key read ignores
        // isConfirm.
        return SharedPreferencesUtils.get(
            "SP_OxygenSuitSPManger",
            key,
            defaultSuitId
        );
    }

    /**
     * Same pattern as saveAlpha for the makeup strength: null beans and unconfirmed calls store
     * nothing.
     */
    public static void saveMakeUpAlpha(OxygenSuitBean suitBean, boolean isConfirm) {
        if (!isConfirm) {
            return;
        }
        if (suitBean == null) {
            return;
        }
        SharedPreferencesUtils.put(
            "SP_OxygenSuitSPManger",
            String.format("KEY_OXYGEN_SUIT_MAKEUP_ALPHA_%s", suitBean.getId())
            + (!isConfirm ? "_CONFIRM" : ""),
            suitBean.getMakeUpAlpha()
        );
    }

    /**
     * This read applies the suffix rule, so isConfirm false looks up the "_CONFIRM" key.
     * Integer.MIN_VALUE means there is no bean or no stored value.
     */
    public static int getMakeUpAlpha(OxygenSuitBean suitBean, boolean isConfirm) {
        if (suitBean == null) {
            return Integer.MIN_VALUE;
        }
        return SharedPreferencesUtils.get(
            "SP_OxygenSuitSPManger",
            String.format(Locale.getDefault(), "KEY_OXYGEN_SUIT_MAKEUP_ALPHA_%s", suitBean.getId())
            + (!isConfirm ? "_CONFIRM" : ""),
            Integer.MIN_VALUE
        );
    }

    public static void saveSelectedSuit(OxygenSuitBean suitBean, boolean isConfirm) {
        if (!isConfirm) {
            return;
        }
        if (suitBean == null) {
            return;
        }
        saveSuitId(suitBean.getId(), isConfirm);
    }

    /**
     * If serialization throws, the exception is logged by Debug.c. Nothing is written when
     * serialization fails or gives an empty string, so the previous value stays.
     */
    public static void saveMakeupData(String makeupId, List<OxygenSuitItemBean> makeUpBeen, boolean isConfirm) {
        if (!isConfirm) {
            return;
        }
        String makeUpData = null;
        try {
            makeUpData = GsonProvider.getInstance().getGson().toJson(makeUpBeen);
        } catch (Exception e) {
            Debug.c(e);
        }
        if (!TextUtils.isEmpty(makeUpData)) {
            SharedPreferencesUtils.put(
                "SP_OxygenSuitSPManger",
                String.format("KEY_OXYGEN_SUIT_MAKEUP_DATA_%s", makeupId)
                + (!isConfirm ? "_CONFIRM" : ""),
                makeUpData
            );
        }
    }

    /**
     * Returns null when no JSON is stored for the id or when parsing throws. isConfirm does not
     * change the key read.
     */
    public static List<OxygenSuitItemBean> loadMakeupData(String makeupId, boolean isConfirm) {
        String makeUpData = SharedPreferencesUtils.get(
            "SP_OxygenSuitSPManger",
            String.format("KEY_OXYGEN_SUIT_MAKEUP_DATA_%s", makeupId),
            null
        );
        if (TextUtils.isEmpty(makeUpData)) {
            return null;
        }
        List<OxygenSuitItemBean> oxygenSuitItemBeanList = null;
        try {
            // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds OxygenSuitItemBean elements.
            Type type = new TypeToken<List<OxygenSuitItemBean>>() {
            }.getType();
            oxygenSuitItemBeanList = GsonProvider.getInstance().getGson().fromJson(makeUpData, type);
        } catch (Exception e) {
            Debug.c(e);
        }
        return oxygenSuitItemBeanList;
    }

    /**
     * Atmosphere version of saveMakeupData, keyed by atmosphereId, with the same confirm check and
     * failure handling.
     */
    public static void saveAtmosphereData(String atmosphereId, List<OxygenSuitItemBean> atmosphereBeen, boolean isConfirm) {
        if (!isConfirm) {
            return;
        }
        String atmosphereData = null;
        try {
            atmosphereData = GsonProvider.getInstance().getGson().toJson(atmosphereBeen);
        } catch (Exception e) {
            Debug.c(e);
        }
        if (!TextUtils.isEmpty(atmosphereData)) {
            SharedPreferencesUtils.put(
                "SP_OxygenSuitSPManger",
                String.format("KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_%s", atmosphereId)
                + (!isConfirm ? "_CONFIRM" : ""),
                atmosphereData
            );
        }
    }

    /**
     * Mirrors loadMakeupData: returns null on missing data or a parse failure.
     */
    public static List<OxygenSuitItemBean> loadAtmosphereData(String atmosphereId, boolean isConfirm) {
        String atmosphereData = SharedPreferencesUtils.get(
            "SP_OxygenSuitSPManger",
            String.format("KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_%s", atmosphereId),
            null
        );
        if (TextUtils.isEmpty(atmosphereData)) {
            return null;
        }
        List<OxygenSuitItemBean> oxygenSuitItemBeanList = null;
        try {
            Type type = new TypeToken<List<OxygenSuitItemBean>>() {
            }.getType();
            oxygenSuitItemBeanList = GsonProvider.getInstance().getGson().fromJson(atmosphereData, type);
        } catch (Exception e) {
            Debug.c(e);
        }
        return oxygenSuitItemBeanList;
    }
}
