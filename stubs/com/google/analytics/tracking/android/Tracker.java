// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.Tracker): logs each hit
// it is given with its tracking id.
package com.google.analytics.tracking.android;

public class Tracker {

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public String getTrackingId() {
		return mTrackingId;
	}

	/**
	 * Only logs the hit, unlike the real tracker, which queues it for sending.
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		log("sendEvent " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendView(String appScreen) {
		log("sendView " + appScreen);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		log("sendTiming " + category + " " + intervalInMilliseconds + " ms / " + name + " / " + label);
	}

	private void log(String hit) {
		android.util.Log.d("GAV2", mTrackingId + ": " + hit);
	}
}
