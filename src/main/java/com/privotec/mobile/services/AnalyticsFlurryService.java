package com.privotec.mobile.services;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics through Flurry: a session from start to stop, events with parameter maps.
 */
public class AnalyticsFlurryService implements IAnalyticsInterface {

	@Override
	public void start(String key, Activity activity) {
		FlurryAgent.onStartSession(activity, key);
	}

	@Override
	public void logEvent(String log, boolean timed) {
		FlurryAgent.logEvent(log, timed);
	}

	/**
	 * A type without a value is left out.
	 */
	@Override
	public void logEventWithParams(String log, List<String> types, List<String> values, boolean timed) {
		Map<String, String> params = new HashMap<String, String>();
		// The loop stops at the shorter list, so extra types or extra values are dropped. With a
		// repeated type, the later value replaces the earlier one.
		for (int i = 0; i < types.size() && i < values.size(); i++) {
			params.put(types.get(i), values.get(i));
		}
		// Empty lists still log the event, with an empty parameter map.
		FlurryAgent.logEvent(log, params, timed);
	}

	@Override
	public void endTimedEvent(String log) {
		FlurryAgent.endTimedEvent(log);
	}

	/**
	 * Flurry counts page views without a name.
	 */
	@Override
	public void sendView(String screen) {
		// The screen name is not passed on.
		FlurryAgent.onPageView();
	}

	@Override
	public void stop(Activity activity) {
		FlurryAgent.onEndSession(activity);
	}
}
