// Stand-in for the AdView SDK's banner (the ad service is not rebuilt): an empty view that logs what it is asked.
package com.kyview;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.kyview.interfaces.AdViewInterface;

public class AdViewStream extends View {
    public AdViewStream(Context context, String key) {
        super(context);
        Log.d("AdViewStream", "banner for " + key);
    }

    public void setAdViewInterface(AdViewInterface adViewInterface) {
    }

    public void setClosed(boolean closed) {
        Log.d("AdViewStream", "closed: " + closed);
        setVisibility(closed ? GONE : VISIBLE);
    }
}
