// Stand-in for the AdView SDK's interstitial (the ad service is not rebuilt): it shows nothing and logs each request.
package com.kyview.screen.interstitial;

import android.content.Context;
import android.util.Log;

import com.kyview.interfaces.AdInstlInterface;

public class AdInstlManager {
    private final String key;

    public AdInstlManager(Context context, String key) {
        this.key = key;
    }

    public void setAdViewInterface(AdInstlInterface adInstlInterface) {
    }

    public void requestAndshow() {
        Log.d("AdInstlManager", "requestAndshow " + key);
    }
}
