// Stand-in for the Facebook SDK 3's UiLifecycleHelper: nothing to do without the Facebook app.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Empty here, while the SDK's version saves the active session.
     */
    public void onSaveInstanceState(Bundle outState) {}
}
