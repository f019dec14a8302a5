// Stand-in for the AdView SDK's interstitial callbacks.
package com.kyview.interfaces;

import android.view.View;

public interface AdInstlInterface {
    void onClickAd();

    void onDisplayAd();

    void onReceivedAd(int adType, View adView);

    void onReceivedAdFailed(String message);

    void onAdDismiss();
}
