package com.privotec.mobile.services;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

/**
 * An analytics back end. The boolean of each log call marks the event as timed; the one-, two- and
 * three-parameter calls go through logEventWithParams.
 */
public interface IAnalyticsInterface {
	void start(String key, Activity activity);
	void logEvent(String log, boolean timed);
	void logEventWithParams(String log, List<String> types, List<String> values, boolean timed);
	void endTimedEvent(String log);
	void sendView(String screen);
	void stop(Activity activity);

	default void logEventWithParam(String log, String type, String value, boolean timed) {
		// Arrays.asList lists are fixed-size, so an implementation must not add to or remove from
		// them. Types and values always have equal length here, so every pair is kept.
		logEventWithParams(log, Arrays.asList(type), Arrays.asList(value), timed);
	}

	default void logEventWithParam2(String log, String type1, String value1, String type2, String value2, boolean timed) {
		logEventWithParams(log, Arrays.asList(type1, type2), Arrays.asList(value1, value2), timed);
	}

	/**
	 * Three types and three values in matching order. The n-th type is paired with the n-th value.
	 */
	default void logEventWithParam3(String log, String type1, String value1, String type2, String value2, String type3, String value3, boolean timed) {
		logEventWithParams(log, Arrays.asList(type1, type2, type3), Arrays.asList(value1, value2, value3), timed);
	}
}
