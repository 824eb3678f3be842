package com.lordavia.core.config;

import com.lordavia.ad.AdConfig;

/**
 * Holds the app's one ad configuration.
 */
public class CoreConfig {

    private static final CoreConfig INSTANCE = new CoreConfig();
    private final AdConfig adConfig = new AdConfig();

    public static CoreConfig getInstance() {
        return INSTANCE;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }
}
