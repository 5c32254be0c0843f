/*
 * Stand-in for Google Analytics v2's EasyTracker, which is not served. It holds only the members
 * that the app calls and sends nothing anywhere: activity starts and stops are only logged.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	private static final String LOG_TAG = "EasyTracker";
	private static EasyTracker sInstance;

	private EasyTracker() {}

	public static synchronized EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.v(LOG_TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.v(LOG_TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
