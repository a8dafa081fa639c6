// Stand-in for the Google Mobile Ads SDK's rewarded video ad. Answers on the main looper: loadAd
// loads when the unit id is non-empty, else fails with error 1 (invalid request); show() opens and
// starts the video, which plays VIDEO_MILLIS (posted delayed) to its end: onRewarded, then closed.
// pause() while it plays cuts it short: closed without a reward. Call it on the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final long VIDEO_MILLIS = 30000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private volatile boolean mLoaded;
    private boolean mPlaying;
    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            // A fixed type and amount; the SDK reports the reward configured for the ad unit.
            mListener.onRewarded(new RewardItem("reward", 1));
            mListener.onRewardedVideoAdClosed();
        }
    };

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = adUnitId != null && !adUnitId.isEmpty();
                if (mListener == null)
                    return;
                if (mLoaded)
                    mListener.onRewardedVideoAdLoaded();
                else
                    mListener.onRewardedVideoAdFailedToLoad(1);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded || mPlaying)
            return;
        mLoaded = false;
        mPlaying = true;
        mListener.onRewardedVideoAdOpened();
        mListener.onRewardedVideoStarted();
        mHandler.postDelayed(mEnd, VIDEO_MILLIS);
    }

    public void pause(Context context) {
        if (mPlaying) {
            mHandler.removeCallbacks(mEnd);
            mPlaying = false;
            mListener.onRewardedVideoAdClosed();
        }
    }

    public void resume(Context context) {
    }
}
