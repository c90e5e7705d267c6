package com.renvozo.library.analytics.sdk.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the analytics SDK's stream helper.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
