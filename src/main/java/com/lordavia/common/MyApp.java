package com.lordavia.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ad.AdConfig;
import com.lordavia.core.config.CoreConfig;
import com.lordavia.guitar.BuildInfo;

/**
 * The application: its context and the build, purchase and ad switches the screens read.
 */
public class MyApp extends Application {

    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static boolean isProVersion() {
        return BuildInfo.APPLICATION_ID.endsWith(".pro");
    }

    /**
     * Ad removal bought, or an ad-free period not yet over (the test BaseActivity's menu makes).
     */
    public static boolean isAdFree() {
        SharedPreferences prefs = instance.getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        long endOfNoAd = prefs.getLong("KEY_NO_AD_EXPIRE", -1L);
        return prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)
                || endOfNoAd != -1 && System.currentTimeMillis() < endOfNoAd;
    }

    public static boolean isXiaomiChannel() {
        return "xiaomi".equals(BuildInfo.FLAVOR);
    }

    public static boolean useXiaomiAdLayout() {
        return adConfig().xiaomiAdLayout;
    }

    public static boolean isAdMenuEnabled() {
        return adConfig().adMenu;
    }

    public static boolean isFloatAdMode() {
        return adConfig().floatAd;
    }

    public static boolean shouldHideStoreEntries() {
        return adConfig().hideStoreEntries;
    }

    public static boolean isAutoLoadEnabled() {
        return adConfig().autoLoad;
    }

    private static AdConfig adConfig() {
        return CoreConfig.getInstance().getAdConfig();
    }
}
