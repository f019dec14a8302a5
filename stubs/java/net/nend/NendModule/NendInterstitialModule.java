// Stand-in for nend's interstitial module (the ad service is not rebuilt): it shows nothing and logs each call.
package net.nend.NendModule;

import android.util.Log;

public class NendInterstitialModule {
    public static void showNADInterstitialViewFromBackKey() {
        Log.d("NendInterstitialModule", "showNADInterstitialViewFromBackKey");
    }
}
