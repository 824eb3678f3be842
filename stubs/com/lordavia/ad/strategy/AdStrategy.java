// Stand-in for the ad library's AdStrategy, which is not available here: it only says whether
// the ad of its slot is to be shown.
package com.lordavia.ad.strategy;

public class AdStrategy {

    private final boolean show;

    public AdStrategy(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
