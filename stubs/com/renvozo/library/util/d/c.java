package com.renvozo.library.util.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Stand-in for the utility library's preferences helper: each table is a SharedPreferences file
 * of the running application. a(...) reads a value, b(...) writes a String/int/long/float (and
 * reads a boolean), c(...) writes a boolean.
 */
public class c {

    private static SharedPreferences prefs(String table) {
        return BaseApplication.a().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static String a(String table, String key, String def) {
        return prefs(table).getString(key, def);
    }

    public static int a(String table, String key, int def) {
        return prefs(table).getInt(key, def);
    }

    public static long a(String table, String key, long def) {
        return prefs(table).getLong(key, def);
    }

    public static float a(String table, String key, float def) {
        return prefs(table).getFloat(key, def);
    }

    public static boolean a(String table, String key, boolean def) {
        return prefs(table).getBoolean(key, def);
    }

    public static boolean b(String table, String key, boolean def) {
        return prefs(table).getBoolean(key, def);
    }

    public static void b(String table, String key, String value) {
        prefs(table).edit().putString(key, value).apply();
    }

    public static void b(String table, String key, int value) {
        prefs(table).edit().putInt(key, value).apply();
    }

    public static void b(String table, String key, long value) {
        prefs(table).edit().putLong(key, value).apply();
    }

    public static void b(String table, String key, float value) {
        prefs(table).edit().putFloat(key, value).apply();
    }

    public static void c(String table, String key, boolean value) {
        prefs(table).edit().putBoolean(key, value).apply();
    }
}
