package com.privotec.mobile.services;

import android.app.Activity;

import java.util.List;

/**
 * An analytics back end. The boolean of each log call marks the event as timed.
 */
public interface IAnalyticsInterface {
    void start(String key, Activity activity);
    void logEvent(String log, boolean timed);
    void logEventWithParam(String log, String type, String value, boolean timed);
    void logEventWithParams(String log, List<String> types, List<String> values, boolean timed);
    void logEventWithParam2(String log, String type1, String value1, String type2, String value2, boolean timed);
    void logEventWithParam3(String log, String type1, String value1, String type2, String value2, String type3, String value3, boolean timed);
    void endTimedEvent(String log);
    void sendView(String screen);
    void stop(Activity activity);
}
