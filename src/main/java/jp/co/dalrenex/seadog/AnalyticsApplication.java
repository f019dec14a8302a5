/*
 * Creates one Google Analytics tracker for the whole process on the first getTracker call and
 * returns that same instance on every later call.
 */
package jp.co.dalrenex.seadog;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application, holding the Google Analytics tracker that sendScreen reports to.
 */
public class AnalyticsApplication extends Application {
	private Tracker mTracker;

	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * trackers.
	 */
	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
		}
		return mTracker;
	}
}
