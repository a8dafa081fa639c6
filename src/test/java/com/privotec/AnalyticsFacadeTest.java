/*
 * Drives the PSDK Analytics facade and the Unity delegates, and reads back what reached
 * UnitySendMessage under the UnityPlayer log tag. Each test gets a new ServiceManager on a
 * Robolectric activity. sent() turns the logged messages into one space-joined string, and json()
 * cuts the span from the first brace to the last brace out of that string. ShadowLog.clear()
 * between steps makes each assertion see only the latest messages.
 */
package com.privotec;

import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.unity.UnityAnalyticsDelegate;
import com.privotec.publishingsdk.rewardedads.unity.UnityRewardedAdsDelegate;
import com.privotec.publishingsdk.splash.unity.UnityStartupDelegate;

import java.util.Collections;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The Analytics facade and the Unity delegates reaching UnitySendMessage. */
public class AnalyticsFacadeTest extends AppTestBase {
    ServiceManager sm;

    @Before
    public void setUp() {
        // setup takes store, language and orientation strings plus the activity; AppTestBase nulls
        // the singleton in its own @Before, which JUnit runs first, so every test starts on a new
        // instance.
        sm = ServiceManager.setup("google", "en", "landscape", Robolectric.buildActivity(Activity.class).setup().get());
    }

    String sent() {
        // Strips the UnitySendMessage prefix so each entry reads as object.method(argument), e.g.
        // two logs become "X.Init(key) X.LogEvent({...})".
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg.replace("UnitySendMessage ", "")).collect(Collectors.joining(" "));
    }

    @Test
    public void unityDelegatesThroughServiceManager() throws Exception {
        // Both Unity delegates are installed before start(); withoutDelegateNothingIsSent shows
        // that the same analytics calls send nothing when none is installed.
        sm.initializeAnalyticsWithDelegate(new UnityAnalyticsDelegate());
        sm.setupSplash(new UnityStartupDelegate());
        assertTrue(sm.start());
        Analytics a = sm.getAnalytics();
        a.startSession("key");
        a.logEvent("E", Collections.singletonMap("p", "v"), true);
        assertTrue(sent().startsWith("PsdkAnalyticsListnerService.Init(key) PsdkAnalyticsListnerService.LogEvent({"));
        // The LogEvent payload carries the params map under eventParams and the timed flag under
        // timed.
        assertEquals("{\"p\":\"v\"} true", json().getJSONObject("eventParams") + " " + json().getString("timed"));
        ShadowLog.clear();
        // Ending with null params yields a payload with timed false and no eventParams key at all.
        a.endLogEvent("E", null);
        // 39 is the length of the expected method prefix, so the argument part is skipped here and
        // checked through json() on the next line.
        assertEquals("PsdkAnalyticsListnerService.EndLogEvent", sent().substring(0, 39));
        assertEquals("false E false", json().getString("timed") + " " + json().getString("eventName") + " " + json().has("eventParams"));
        ShadowLog.clear();
        a.endSession();
        // Resume plus appIsReady lead to the splash messages, which arrive through the main
        // looper, so the test idles it until OnSplashScreenDone shows up.
        sm.getAppLifeCycleMgr().onResume();
        sm.getSplash().appIsReady();
        idleUntil(() -> sent().contains("Done"));
        // Order is checked too: EndSession, then OnConfigurationReady, then OnSplashScreenDone.
        assertEquals("PsdkAnalyticsListnerService.EndSession() PsdkSplashListnerService.OnConfigurationReady() PsdkSplashListnerService.OnSplashScreenDone()", sent());
    }

    JSONObject json() throws Exception {
        String s = sent();
        return new JSONObject(s.substring(s.indexOf('{'), s.lastIndexOf('}') + 1));
    }

    @Test
    public void withoutDelegateNothingIsSent() {
        Analytics a = sm.getAnalytics();
        a.startSession("key");
        a.logEvent("E", null, false);
        a.endLogEvent("E", null);
        a.endSession();
        // No delegate was installed, so none of the four calls logs anything under UnityPlayer.
        assertEquals("", sent());
    }

    @Test
    public void rewardedAdsDelegateMessages() {
        UnityRewardedAdsDelegate d = new UnityRewardedAdsDelegate();
        d.adIsReady();
        d.adIsNotReady();
        d.adWillShow();
        d.adShouldReward();
        d.adShouldNotReward();
        d.adDidClose();
        // Each delegate method maps to the same-named method on PsdkRewardedAdsListnerService with
        // an empty argument, sent in call order.
        assertEquals("PsdkRewardedAdsListnerService.adIsReady() PsdkRewardedAdsListnerService.adIsNotReady() PsdkRewardedAdsListnerService.adWillShow() "
                + "PsdkRewardedAdsListnerService.adShouldReward() PsdkRewardedAdsListnerService.adShouldNotReward() PsdkRewardedAdsListnerService.adDidClose()", sent());
    }
}
