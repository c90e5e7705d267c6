package com.renvozo.library.util.prefs;

import com.renvozo.library.util.d.c;

/**
 * Stand-in for the utility library's readable preferences accessor; reads the same tables as
 * {@link c}.
 */
public class PreferenceUtils {

    public static boolean getBoolean(String table, String key, boolean def) {
        return c.a(table, key, def);
    }
}
