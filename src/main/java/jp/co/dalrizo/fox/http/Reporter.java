/*
 * Writes the outcome of an HTTP report to the Android log, tagged with the class's simple name: an
 * info line on success and a warning on failure.
 */
package jp.co.dalrizo.fox.http;

import android.util.Log;

import java.util.List;

/**
 * HTTP POSTの結果をログに記録する
 */
public final class Reporter {
    private static final String TAG = Reporter.class.getSimpleName();

    public static void reportSuccess() {
        Log.i(TAG, "report succeeded");
    }

    /**
     * Logs the report parameters whose post failed.
     */
    public static void reportFailure(List reportParams) {
        // The list is logged through its toString.
        Log.w(TAG, "report failed: " + reportParams);
    }
}
