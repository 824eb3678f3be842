/*
 * A LinearLayout banner view whose constructors only pass their arguments to LinearLayout, and
 * whose load, show, hide, destroy and size methods have empty bodies, so calling them on this
 * class does nothing.
 */
package com.lordavia.core.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lordavia.core.service.AdService.AdSize;

/**
 * 抽象的 banner adview
 */
public class ILordaViaBannerAdView extends LinearLayout {
    public ILordaViaBannerAdView(Context context) {
        super(context);
    }

    public ILordaViaBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ILordaViaBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd() {
    }

    public void showAd() {
    }

    public void hideAd() {
    }

    public void destroyAd() {
    }

    /**
     * The given size is neither stored nor checked, so any value, including null, is ignored here.
     */
    public void setAdSize(AdSize adSize) {
    }

}
