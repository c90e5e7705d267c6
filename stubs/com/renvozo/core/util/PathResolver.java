// Stand-in for the utility SDK's precondition checks (argument and state).
package com.renvozo.core.util;

/**
 * Each method throws when its condition is false.
 */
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

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
