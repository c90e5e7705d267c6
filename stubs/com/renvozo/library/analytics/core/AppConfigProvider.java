package com.renvozo.library.analytics.core;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's config provider: the extra config the app passes in.
 */
public class AppConfigProvider {

    private final Map<String, String> extraConfig;

    public AppConfigProvider(Map<String, String> extraConfig) {
        this.extraConfig = extraConfig == null ? Collections.<String, String>emptyMap() : extraConfig;
    }

    public String get(String key) {
        return extraConfig.get(key);
    }
}
