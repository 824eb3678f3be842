// Stand-in for the ad library's configuration, which is not available here. It holds the switches
// the app reads through CoreConfig and MyApp; this build has no ad network, so the ad ones are off.
package com.lordavia.ad;

public class AdConfig {
    public boolean xiaomiAdLayout;
    public boolean adMenu;
    public boolean floatAd;
    public boolean hideStoreEntries;
    public boolean autoLoad = true;
}
