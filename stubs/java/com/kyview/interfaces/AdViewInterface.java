// Stand-in for the AdView SDK's banner callbacks.
package com.kyview.interfaces;

public interface AdViewInterface {
    void onClickAd();

    void onDisplayAd();

    void onClosedAd();
}
