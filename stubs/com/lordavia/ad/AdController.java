// Stand-in for the ad library's AdController, which is not available here. Without an ad network
// it has no ad to load: it keeps the container it is given, shows it, hides it while paused and
// empties it when destroyed.
package com.lordavia.ad;

import android.view.View;
import android.view.ViewGroup;

public class AdController {

    private AdConfig config;
    private ViewGroup container;

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void show(ViewGroup container) {
        attachTo(container);
        container.setVisibility(View.VISIBLE);
    }

    public void attachTo(ViewGroup container) {
        this.container = container;
    }

    public void pause() {
        container.setVisibility(View.GONE);
    }

    public void resume() {
        container.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
