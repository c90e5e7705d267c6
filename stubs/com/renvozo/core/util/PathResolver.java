// Stand-in for the core utility SDK's argument checks.
package com.renvozo.core.util;

public class PathResolver {
    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void check(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
