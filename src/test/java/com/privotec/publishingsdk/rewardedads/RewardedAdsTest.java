/*
 * Tests the rewarded video service as the app sets it up, running on the RewardedVideoAd stub. In
 * that stub a video plays 30 s to a reward, and a pause closes it without one. Each test checks
 * two things: the game callbacks whose names start with "ad", and the analytics events held by a
 * recorder. start() waits for the first ready ad, then drains the AsyncTask serial executor and
 * the main looper before it attaches the recorder. The last test builds the service directly with
 * no ad unit id.
 */
package com.privotec.publishingsdk.rewardedads;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;

import com.privotec.AppTestBase;
import com.privotec.GameNatives;
import com.privotec.mobile.services.AppRewardedAdsDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.monetization.appshelf.AppShelfTest.Rec;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Rewarded videos as MainActivity's ads config sets them up: ready, shown, rewarded or not, counted per session. */
public class RewardedAdsTest extends AppTestBase {
    /**
     * Collects the analytics event strings in ev, in order.
     */
    Rec rec = new Rec();

    private static List<String> ads() {
        return GameNatives.calls.stream().filter(c -> c.startsWith("ad")).collect(Collectors.toList());
    }

    /** The app started, its ad loaded and its first resume delivered. */
    private RewardedAdsServiceImpl start() throws Exception {
        startApp();
        awaitGame("adIsReady");
        // SERIAL_EXECUTOR runs its tasks in order, so once this latch task runs, all work queued
        // before it has finished. The looper idle then runs whatever that work posted.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(getMainLooper()).idle();
        // The recorder is attached only now, so rec.ev holds the events of the shows each test
        // makes.
        ServiceManager.instance().initializeAnalyticsWithDelegate(rec);
        return (RewardedAdsServiceImpl) ServiceManager.instance().getRewardedAdsService();
    }

    /**
     * n is the number of shows this session, for example 2 for the second show after a RESUME.
     */
    private static String view(int n) {
        return "Rewarded Ads View {Ad Provider=AdMob, Times Per Session=" + n + "}";
    }

    @Test
    public void showRewardsClosesAndLoadsTheNext() throws Exception {
        RewardedAdsServiceImpl s = start();
        assertTrue(s.isAdReady());
        s.showAd();
        assertTrue(s.isAdPlaying());
        // 30 s is the stub's VIDEO_MILLIS, so the video ends. The stub grants the reward and
        // closes, and the service loads the next ad, which gives the second adIsReady.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(s.isAdPlaying());
        assertEquals(asList("adIsReady", "adWillShow", "adShouldReward", "adDidClose", "adIsReady"), ads());
        assertEquals(asList(view(1), "Rewarded Ads Reward Achieved {Ad Provider=AdMob, Times Per Session=1}"), rec.ev);
    }

    @Test
    public void pauseEndsWithoutRewardAndCountsResetPerSession() throws Exception {
        RewardedAdsServiceImpl s = start();
        s.showAd();
        s.onPaused();
        // Lets the stub's close and the reload reach the service before the next show.
        shadowOf(getMainLooper()).idle();
        s.onResume(AppLifeCycleResumeState.RESUME);
        s.showAd();
        // Another show while the video plays is refused with adIsNotReady, because the stub
        // cleared its loaded flag on show. It logs no view event.
        s.showAd();
        s.onPaused();
        shadowOf(getMainLooper()).idle();
        // NEW_SESSION resets the per-session count, so this show is logged as view(1) again, while
        // the earlier RESUME kept it at 2.
        s.onResume(AppLifeCycleResumeState.NEW_SESSION);
        s.showAd();
        assertEquals(asList("adIsReady", "adWillShow", "adShouldNotReward", "adDidClose", "adIsReady", "adWillShow", "adIsNotReady",
                "adShouldNotReward", "adDidClose", "adIsReady", "adWillShow"), ads());
        assertEquals(asList(view(1), view(2), view(1)), rec.ev);
    }

    @Test
    public void notReadyWithoutUnitId() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // No ad unit id, so the stub's load fails. The expected calls show "not ready" twice and
        // no adWillShow.
        RewardedAdsServiceImpl s = new RewardedAdsServiceImpl(new AppRewardedAdsDelegate(null, true), new HashMap<String, String>(), a, new AppLifeCycleMgr());
        shadowOf(getMainLooper()).idle();
        assertFalse(s.isAdReady());
        s.showAd();
        assertEquals(asList("adIsNotReady", "adIsNotReady"), ads());
    }
}
