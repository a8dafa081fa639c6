/*
 * Wraps AdMob's RewardedVideoAd. The constructor registers this object as its listener and
 * lifecycle delegate and starts the first load. showAd plays a loaded ad, and the close callback
 * tells the delegate whether to reward the player, then starts the next load. mPlaying and
 * mRewarded carry one playback from showAd through onRewarded to the close, and view and reward
 * counters number the analytics events. Ad calls are posted to the UI thread.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMob rewarded videos with the unit id of keys["rewardedAdUnitId"]. Ad calls run on the UI
 * thread; the delegate hears the ad's answers there.
 */
public class RewardedAdsServiceImpl implements RewardedAdsService, AppLifeCycleDelegate, RewardedVideoAdListener {
    private static final String PROVIDER = "AdMob";

    private RewardedAdsDelegate mDelegate;
    private Activity mActivity;
    private String mAdUnitId;
    private RewardedVideoAd mAd;
    private volatile boolean mPlaying;
    /**
     * Reset by each showAd and set by onRewarded, so it reflects only the current playback.
     */
    private boolean mRewarded;
    /**
     * These numbers feed the analytics events, and a resume other than a plain RESUME sets them
     * back to 0.
     */
    private int mViewCount;
    private int mRewardCount;

    public RewardedAdsServiceImpl(RewardedAdsDelegate delegate, Map<String, String> keys, Activity activity, AppLifeCycleMgr appLifeCycleMgr) {
        mDelegate = delegate;
        mActivity = activity;
        // A null keys map or a missing key leaves the unit id null.
        mAdUnitId = keys != null ? keys.get("rewardedAdUnitId") : null;
        mAd = MobileAds.getRewardedVideoAdInstance(activity);
        mAd.setRewardedVideoAdListener(this);
        appLifeCycleMgr.register(this);
        // Loading starts at construction, so an ad can be ready before the first showAd.
        loadAd();
    }

    private void loadAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAd.loadAd(mAdUnitId, new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public boolean isAdReady() {
        return mAd.isLoaded();
    }

    @Override
    public boolean isAdPlaying() {
        return mPlaying;
    }

    @Override
    public void showAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show during playback, or a show before a load has finished, reports not
                // ready instead of playing.
                if (mPlaying || !mAd.isLoaded()) {
                    mDelegate.adIsNotReady();
                    return;
                }
                // Set before the ad opens so isAdPlaying, read from other threads through the
                // volatile field, is true at once.
                mPlaying = true;
                mRewarded = false;
                mDelegate.adWillShow();
                // Pre-increment, so the first view is logged with counter 1.
                logEvent(Analytics.ANALYTICS_REWARDEDADS_EVENT_VIEW, ++mViewCount);
                mAd.show();
            }
        });
    }

    private void logEvent(String event, int counter) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Analytics.ANALYTICS_REWARDEDADS_PARAM_PROVIDER, PROVIDER);
        params.put(Analytics.ANALYTICS_REWARDEDADS_PARAM_COUNTER, String.valueOf(counter));
        ServiceManager.instance().getAnalytics().logEvent(event, params, false);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        mDelegate.adIsReady();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        mDelegate.adIsNotReady();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        mRewarded = true;
        // The first reward of a session is logged with counter 1.
        logEvent(Analytics.ANALYTICS_REWARDEDADS_EVENT_REWARD, ++mRewardCount);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        mPlaying = false;
        // The reward is decided once, at close, from whether onRewarded arrived during this
        // playback.
        if (mRewarded)
            mDelegate.adShouldReward();
        else
            mDelegate.adShouldNotReward();
        mDelegate.adDidClose();
        // A new load starts after every close so the next showAd has an ad. A failed load reaches
        // the delegate as adIsNotReady.
        loadAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onPaused() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAd.pause(mActivity);
            }
        });
    }

    @Override
    public void onResume(AppLifeCycleResumeState appLifeCycleResume) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counters restart on any resume state other than RESUME; the ad is resumed in
                // every case.
                if (appLifeCycleResume != AppLifeCycleResumeState.RESUME) {
                    mViewCount = 0;
                    mRewardCount = 0;
                }
                mAd.resume(mActivity);
            }
        });
    }
}
