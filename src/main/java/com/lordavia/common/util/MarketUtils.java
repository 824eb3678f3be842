package com.lordavia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lordavia.guitar.BuildInfo;
import com.lordavia.guitar.R;

/**
 * Opens app store pages.
 */
public class MarketUtils {

    private static final String DEVELOPER = "Lordavia";

    public static void rateApp(Activity activity) {
        openAppPage(activity, BuildInfo.APPLICATION_ID);
    }

    public static void openAppPage(Activity activity, String pkg) {
        open(activity, "market://details?id=" + pkg);
    }

    public static void showMoreApps(Activity activity) {
        open(activity, "market://search?q=pub:" + DEVELOPER);
    }

    private static void open(Activity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // No app store on the device
            Toast.makeText(activity, R.string.market_no_store, Toast.LENGTH_SHORT).show();
        }
    }
}
