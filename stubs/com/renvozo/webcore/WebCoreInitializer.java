package com.renvozo.webcore;

import android.content.Context;

/**
 * Stand-in for the web SDK's engine initializer: records the engine chosen at start (only the
 * system WebView exists here).
 */
public class WebCoreInitializer {

    private static MTWebConst.WebType webType;

    public static void init(Context context, MTWebConst.WebType type) {
        webType = type;
    }

    public static MTWebConst.WebType getWebType() {
        return webType;
    }
}
