// Stand-in for the ad library's AdManager, which is not available here. There is no ad network,
// so no slot has a strategy: every caller hides its ad container.
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * The strategy of an ad slot ("main_banner", "splash", ...): none for any slot here.
     */
    public AdStrategy getStrategy(String slot) {
        return null;
    }
}
