package com.renvozo.library.util.prefs;

import com.renvozo.library.util.d.SharedPreferencesUtils;

/**
 * Stand-in for the utility library's readable preferences accessor; reads the same tables as
 * {@link c}.
 */
public class PreferenceUtils {

    public static boolean getBoolean(String table, String key, boolean def) {
        return SharedPreferencesUtils.get(table, key, def);
    }
}
