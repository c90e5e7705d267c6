/*
 * Finds the device's country, caches it in shared preferences and answers country questions from
 * that cache. For each non-null result, locate stores the latest location as JSON, stores the
 * first location only once, records the time and binds the country code to the push service, and
 * only then forwards the event to the caller's listener. isChina and getCountryCode read the
 * latest cached location, isTaiwan reads the first one, and needsRelocation uses the
 * first-location key and the saved time to decide when locate should run again.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.text.TextUtils;

import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.pushkit.sdk.MeituPush;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;

/**
 * 国家定位工具
 */
public class CountryLocator {

    /**
     * 使用默认策略执行国家定位：SIM卡优先，IP地址次之
     */
    public static void locate(final com.renvozo.countrylocation.LocationListener listener) {
        Localizer.Type[] types;
        types = new Localizer.Type[] {Localizer.Type.SIM, Localizer.Type.IP};
        com.renvozo.countrylocation.CountryLocalizer localizer =
            new com.renvozo.countrylocation.CountryLocalizer(OxygenApplication.getContext(),
                buildLocalizerConfig(),
                types);

        // Wraps the caller's listener, which may be null; each callback is forwarded only when
        // that listener is non-null.
        localizer.setListener(new com.renvozo.countrylocation.LocationListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onCountryFound(Localizer.Type type, String mac, LocationBean locationBean) {
                // A null result is neither cached nor forwarded, so the caller gets no callback
                // for it.
                if (locationBean != null) {
                    MeituPush.bindCountry(locationBean.getCountry_code());
                    // 缓存结果
                    String jsonStr = GsonProvider.getInstance().getGson().toJson(locationBean);
                    Debug.a("Location : " + jsonStr);
                    com.renvozo.library.util.d.SharedPreferencesUtils.put("TABLE_COUNTRY_LOCATION", "KEY_COUNTRY_LOCATION", jsonStr);

                    // 如果第一次定位，缓存第一次的定位结果
                    if (TextUtils.isEmpty(
                        com.renvozo.library.util.d.SharedPreferencesUtils.get("TABLE_COUNTRY_LOCATION", "KEY_FIRST_COUNTRY_LOCATION",
                            ""))) {
                        // The first location is written only while its key is empty and is never
                        // overwritten here, so isTaiwan keeps answering from the earliest result.
                        com.renvozo.library.util.d.SharedPreferencesUtils.put("TABLE_COUNTRY_LOCATION",
                            "KEY_FIRST_COUNTRY_LOCATION", jsonStr);
                    }

                    // 缓存location生效时间
                    saveLocationTime();

                    if (listener != null) {
                        listener.onCountryFound(type, mac, locationBean);
                    }
                }
            }

            @Override
            public void onPositionFound(double x, double y) {
                if (listener != null) {
                    listener.onPositionFound(x, y);
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

        localizer.locate();
    }

    /**
     * 判断第一次定位是否在台湾
     */
    public static boolean isTaiwan() {
        LocationBean firstLocation = getFirstLocation();
        if (firstLocation == null) {
            return false;
        }
        String countryCode = firstLocation.getCountry_code();
        return countryCode != null && "TW".equalsIgnoreCase(countryCode);
    }

    /**
     * 判断是否在中国
     */
    public static boolean isChina() {
        // Uses the latest cached location; with none, or with unreadable JSON, the answer is
        // false.
        LocationBean bean = getCachedLocation();
        if (bean == null) {
            return false;
        }
        if ("CN".equalsIgnoreCase(bean.getCountry_code())) {
            return true;
        }
        return false;
    }

    public static String getCountryCode() {
        // Returns null when nothing is cached or the cached JSON cannot be parsed.
        LocationBean bean = getCachedLocation();
        return bean == null ? null : bean.getCountry_code();
    }

    /**
     * 判断是否需要进行国家定位， 两种情况需要定位 1、从来没有进行过定位 2、距离上一次定位超过3天
     */
    public static boolean needsRelocation() {
        //缓存为空， 需要定位
        if (TextUtils.isEmpty(
            com.renvozo.library.util.d.SharedPreferencesUtils
                .get("TABLE_COUNTRY_LOCATION", "KEY_FIRST_COUNTRY_LOCATION", ""))) {
            return true;
        }
        // A missing timestamp reads as 0, which makes the elapsed time huge and forces a
        // relocation; a clock set back before the saved time gives a negative duration and no
        // relocation.
        long duration = System.currentTimeMillis() - getLocationTime();
        //时间太长也 定位
        final int days = 3;
        // Milliseconds become fractional days: 259,200,000 ms gives 3.0 days, which is just enough
        // to return true, while 2.5 days returns false.
        return duration / 1000f / 60 / 60 / 24 >= days;
    }

    /**
     * 从缓存里拿出 上次定位结果
     */
    private static LocationBean getCachedLocation() {
        LocationBean mLocation = null;
        String jsonStr =
            com.renvozo.library.util.d.SharedPreferencesUtils
                .get("TABLE_COUNTRY_LOCATION", "KEY_COUNTRY_LOCATION", "");
        // Returns null for an empty entry; malformed JSON is logged and also yields null instead
        // of throwing.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                mLocation =
                    GsonProvider.getInstance().getGson()
                        .fromJson(jsonStr, LocationBean.class);
            } catch (Exception e) {
                Debug.c(e);
            }
        }
        return mLocation;
    }

    private static com.renvozo.countrylocation.LocationConfig buildLocalizerConfig() {
        String appId = AppConfig.getAppId();
        // Only the app id and the last argument vary here; the last argument is 1 in debug builds
        // and 0 otherwise, and the other values are fixed.
        return new com.renvozo.countrylocation.LocationConfig(
            "https://api.data.renvozo.com/location",
            null,
            58,
            null,
            appId,
            10000,
            false,
            AppConfig.isDebug() ? 1 : 0);
    }

    /**
     * 记录定位时间
     */
    private static void saveLocationTime() {
        // Called only after a location is found, so the stored time marks the last successful
        // location.
        com.renvozo.library.util.d.SharedPreferencesUtils.put("TABLE_COUNTRY_LOCATION", "KEY_LOCATION_LAST_TIME",
            System.currentTimeMillis());
    }

    /**
     * 拿出上次定位生效时间
     */
    private static long getLocationTime() {
        return com.renvozo.library.util.d.SharedPreferencesUtils.get("TABLE_COUNTRY_LOCATION", "KEY_LOCATION_LAST_TIME", 0L);
    }

    /**
     * @return 缓存中第一次定位的结果
     */
    private static LocationBean getFirstLocation() {
        // Parses the same way as getCachedLocation, but reads the first-location key.
        LocationBean mLocation = null;
        String jsonStr =
            com.renvozo.library.util.d.SharedPreferencesUtils
                .get("TABLE_COUNTRY_LOCATION", "KEY_FIRST_COUNTRY_LOCATION", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                mLocation =
                    GsonProvider.getInstance().getGson()
                        .fromJson(jsonStr, LocationBean.class);
            } catch (Exception e) {
                Debug.c(e);
            }
        }
        return mLocation;
    }
}
