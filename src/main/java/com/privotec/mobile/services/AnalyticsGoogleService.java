package com.privotec.mobile.services;

import android.app.Activity;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics through a Google Analytics v2 tracker: an event is sent with the event name as category,
 * once per parameter with its type as action and its value as label (the name as action when it
 * has none). A timed event's duration is sent as a timing when it ends.
 */
public class AnalyticsGoogleService implements IAnalyticsInterface {

	private Tracker mTracker;
	/**
	 * Start times are keyed by event name. Logging the same timed event again before it ends
	 * replaces the start, so the timing runs from the latest log.
	 */
	private final Map<String, Long> mTimedEventStarts = new HashMap<String, Long>();

	@Override
	public void start(String key, Activity activity) {
		// start must come before every other call, since they all use this tracker.
		mTracker = GoogleAnalytics.getInstance(activity).getTracker(key);
	}

	@Override
	public void logEvent(String log, boolean timed) {
		logEventWithParams(log, Collections.<String>emptyList(), Collections.<String>emptyList(), timed);
	}

	/**
	 * A type without a value is left out.
	 */
	@Override
	public void logEventWithParams(String log, List<String> types, List<String> values, boolean timed) {
		if (timed) {
			mTimedEventStarts.put(log, System.currentTimeMillis());
		}
		// One event with the name as action is sent only when a list is empty. For types ["a","b"]
		// and values ["1"], only (log, "a", "1") is sent.
		if (types.isEmpty() || values.isEmpty()) {
			mTracker.sendEvent(log, log, null, null);
		}
		for (int i = 0; i < types.size() && i < values.size(); i++) {
			mTracker.sendEvent(log, types.get(i), values.get(i), null);
		}
	}

	/**
	 * Sends the time since the timed event was logged; an event not logged as timed sends nothing.
	 */
	@Override
	public void endTimedEvent(String log) {
		Long start = mTimedEventStarts.remove(log);
		if (start != null) {
			// The interval is in milliseconds of wall-clock time.
			mTracker.sendTiming(log, System.currentTimeMillis() - start, log, null);
		}
	}

	@Override
	public void sendView(String screen) {
		mTracker.sendView(screen);
	}

	@Override
	public void stop(Activity activity) {
		// The field still refers to the closed tracker afterwards.
		GoogleAnalytics.getInstance(activity).closeTracker(mTracker);
	}
}
