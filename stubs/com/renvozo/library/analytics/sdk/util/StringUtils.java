package com.renvozo.library.analytics.sdk.util;

/**
 * Stand-in for the analytics SDK's string helper.
 */
public class StringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
