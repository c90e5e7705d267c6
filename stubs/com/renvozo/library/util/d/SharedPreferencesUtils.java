package com.renvozo.library.util.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Stand-in for the utility library's preferences helper: each table is a SharedPreferences file
 * of the running application. get(...) reads a value, put(...) writes a String/int/long/float,
 * getBoolean(...) reads a boolean, putBoolean(...) writes a boolean.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences prefs(String table) {
        return BaseApplication.a().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static String get(String table, String key, String def) {
        return prefs(table).getString(key, def);
    }

    public static int get(String table, String key, int def) {
        return prefs(table).getInt(key, def);
    }

    public static long get(String table, String key, long def) {
        return prefs(table).getLong(key, def);
    }

    public static float get(String table, String key, float def) {
        return prefs(table).getFloat(key, def);
    }

    public static boolean get(String table, String key, boolean def) {
        return prefs(table).getBoolean(key, def);
    }

    public static boolean getBoolean(String table, String key, boolean def) {
        return prefs(table).getBoolean(key, def);
    }

    public static void put(String table, String key, String value) {
        prefs(table).edit().putString(key, value).apply();
    }

    public static void put(String table, String key, int value) {
        prefs(table).edit().putInt(key, value).apply();
    }

    public static void put(String table, String key, long value) {
        prefs(table).edit().putLong(key, value).apply();
    }

    public static void put(String table, String key, float value) {
        prefs(table).edit().putFloat(key, value).apply();
    }

    public static void putBoolean(String table, String key, boolean value) {
        prefs(table).edit().putBoolean(key, value).apply();
    }
}
