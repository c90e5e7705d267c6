package com.s10.camera.for_.galaxy.s10.framework.common.util;

import java.util.Locale;

/**
 * The current language as the short code used in content data ("en", "zh", "tw", "jp", "kor", ...).
 */
public class LanguageUtil {

    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "tw" : "zh";
        }
        if ("ja".equals(language)) {
            return "jp";
        }
        if ("ko".equals(language)) {
            return "kor";
        }
        if ("in".equals(language)) {
            return "id";
        }
        return language;
    }
}
