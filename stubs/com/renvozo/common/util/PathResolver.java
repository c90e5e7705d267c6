// Stand-in for the common utility SDK's precondition check.
package com.renvozo.common.util;

public class PathResolver {
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
