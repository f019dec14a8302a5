// Stand-in for Umeng analytics' settings (the analytics service is not rebuilt): it logs each setting.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    /**
     * Only logs; unlike Umeng, nothing is stored.
     */
    public static void setAppkey(String appkey) {
        Log.d("AnalyticsConfig", "appkey " + appkey);
    }

    public static void setChannel(String channel) {
        Log.d("AnalyticsConfig", "channel " + channel);
    }

    public static void enableEncrypt(boolean encrypt) {
        Log.d("AnalyticsConfig", "encrypt " + encrypt);
    }
}
