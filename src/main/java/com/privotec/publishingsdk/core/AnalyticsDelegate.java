package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Receives the SDK's analytics events; a timed event is closed by endLogEvent with the same name.
 */
public interface AnalyticsDelegate {
    void init(String apiKey);
    /**
     * With timed true the event stays open until endLogEvent with the same name.
     */
    void logEvent(String event, Map<String, String> parameters, boolean timed);
    void endLogEvent(String event, Map<String, String> parameters);
    void endSession();
}
