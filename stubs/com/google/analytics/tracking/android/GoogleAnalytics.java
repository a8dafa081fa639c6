// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.GoogleAnalytics): hands out
// one tracker per tracking id and closes them; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	/**
	 * The context is ignored here; the SDK keeps the application context.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
			android.util.Log.d("GAV2", "getTracker " + trackingId);
		}
		return tracker;
	}

	public synchronized void closeTracker(Tracker tracker) {
		mTrackers.remove(tracker.getTrackingId());
		android.util.Log.d("GAV2", "closeTracker " + tracker.getTrackingId());
	}
}
