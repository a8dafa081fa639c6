/*
 * Gives one entry point for analytics that forwards session start, session end and event logging
 * to the AnalyticsDelegate given at construction. When that delegate is null, each call only
 * writes an error to the Android log and returns, so callers never have to check it themselves.
 * The public constants are the event names and parameter keys for app shelf, rewarded ads and
 * runtime config events, meant to be passed to logEvent and endLogEvent.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import java.util.Map;

public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Event names and parameter keys are grouped by feature: an EVENT constant names the event,
     * and the PARAM constants after it are keys for its parameters map.
     */
    public static final String ANALYTICS_APPSHELF_EVENT_INSTALLED_APPS_NUM     = "Number Of Installed Apps";
    public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_APPS_NUM     = "Apps Num";
    public static final String ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE     = "App Shelf Skin Type";
    public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_LOCATION     = "Location";

    public static final String ANALYTICS_APPSHELF_EVENT_USAGE                  = "Application Shelf Usage / Duration";

    public static final String ANALYTICS_APPSHELF_EVENT_OPEN                   = "Application Shelf - Open App";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME          = "App Name";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER        = "App Number";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_TOTAL_APPS_COUNT  = "Total Apps Count";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_PROMO_BOX_TYPE    = "Promo Box Type";

    public static final String ANALYTICS_APPSHELF_EVENT_CLOSED                 = "AppShelf Closed";
    public static final String ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL          = "Scroll";

    public static final String ANALYTICS_REWARDEDADS_EVENT_VIEW                = "Rewarded Ads View";
    public static final String ANALYTICS_REWARDEDADS_EVENT_REWARD              = "Rewarded Ads Reward Achieved";
    public static final String ANALYTICS_REWARDEDADS_PARAM_PROVIDER            = "Ad Provider";
    public static final String ANALYTICS_REWARDEDADS_PARAM_COUNTER             = "Times Per Session";

    /**
     * The runtime config event takes one of the outcome keys below as a parameter.
     */
    public static final String ANALYTICS_RTC_EVENT_RUNTIME_CONFIG              = "runtimeconfig";
    public static final String ANALYTICS_RTC_PARAM_SUCCESS                     = "Success";
    public static final String ANALYTICS_RTC_PARAM_UPTODATE                    = "UpToDate";
    public static final String ANALYTICS_RTC_PARAM_FAILED                      = "Failed";
    public static final String ANALYTICS_RTC_PARAM_ABORT                       = "Abort";

    /**
     * Set only by the constructor, so a null given there makes every method below a logged no-op
     * for the life of this object.
     */
    private AnalyticsDelegate mDelegate = null;

    public Analytics(AnalyticsDelegate delegate) {
        mDelegate = delegate;
    }

    public void startSession(String appId) {
        // The null check is repeated in each method, so none of them throws when no delegate was
        // supplied.
        if (null == mDelegate)
            Log.e(TAG, "startSession key: " + appId + ", mDelegate not initialized");
        else
            mDelegate.init(appId);
    }

    public void endSession() {
        if (null == mDelegate)
            Log.e(TAG, "endSession, mDelegate not initialized");
        else
            mDelegate.endSession();
    }

    /**
     * The name, parameters and timed flag are passed on unchanged; what timed does is left to the
     * delegate.
     */
    public void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        if (null == mDelegate)
            Log.e(TAG, "logEvent log: " + eventName + ", mDelegate not initialized");
        else
            mDelegate.logEvent(eventName, parameters, timed);
    }

    /**
     * The call is forwarded to the delegate's endLogEvent with the same name and parameters.
     */
    public void endLogEvent(String eventName, Map<String, String> parameters) {
        if (null == mDelegate)
            Log.e(TAG, "endLogEvent log: " + eventName + ", mDelegate not initialized");
        else
            mDelegate.endLogEvent(eventName, parameters);
    }
}
