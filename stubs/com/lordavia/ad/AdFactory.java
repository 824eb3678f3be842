// Stand-in for the ad library's AdFactory, which is not available here: it makes the controller of
// one strategy; loadAd keeps the container, showIn also shows it.
package com.lordavia.ad;

import android.view.ViewGroup;

import com.lordavia.ad.strategy.AdStrategy;

public class AdFactory extends AdController {

    /**
     * Without an ad network every strategy gets the same empty controller.
     */
    public static AdFactory create(AdStrategy strategy) {
        return new AdFactory();
    }

    public void loadAd(ViewGroup container) {
        attachTo(container);
    }

    public void showIn(ViewGroup container) {
        show(container);
    }
}
