package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * App-wide local broadcasts.
 */
public class CommonBroadcast {

    public static final String ACTION_ADS_REMOVED = "com.lordavia.common.ACTION_ADS_REMOVED";

    public static void register(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext())
                .registerReceiver(receiver, new IntentFilter(ACTION_ADS_REMOVED));
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(receiver);
    }
}
