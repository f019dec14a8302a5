// Stand-in for the AdView SDK's settings: it logs each setting.
package com.kyview;

import android.content.Context;
import android.util.Log;

public class AdViewTargeting {
    public enum InstlSwitcher { CANCLOSED }
    public enum BannerSwitcher { CANCLOSED }
    public enum Html5Switcher { SUPPORT }
    public enum AdMobSize { BANNER }

    public static void setInstlSwitcherMode(InstlSwitcher mode) {
        Log.d("AdViewTargeting", "interstitial " + mode);
    }

    public static void setBannerSwitcherMode(BannerSwitcher mode) {
        Log.d("AdViewTargeting", "banner " + mode);
    }

    public static void setHtml5Switcher(Context context, Html5Switcher html5) {
        Log.d("AdViewTargeting", "html5 " + html5);
    }

    public static void setAdMobSize(AdMobSize size) {
        Log.d("AdViewTargeting", "admob " + size);
    }
}
