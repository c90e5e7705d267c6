package com.s10.camera.for_.galaxy.s10.framework.common.util;

import java.util.Locale;

/**
 * Language codes for server requests: the short content code, and the full tag ("zh-Hant", "en")
 * that the push and API servers take.
 */
public class LanguageUtil2 {

    public static String getLanguageCode() {
        return LanguageUtil.getLanguageCode();
    }

    public static String getServerLanguageCode() {
        Locale locale = Locale.getDefault();
        String code = LanguageUtil.getLanguageCode();
        if ("tw".equals(code)) {
            return "zh-Hant";
        }
        if ("zh".equals(code)) {
            return "zh-Hans";
        }
        return locale.getLanguage();
    }
}
