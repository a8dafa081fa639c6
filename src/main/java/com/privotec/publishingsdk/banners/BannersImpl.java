/*
 * Places one AdMob banner view at the bottom centre of a host RelativeLayout, removes it on
 * request, and forwards load success or failure to a BannersDelegate. show and hide post their
 * view changes to the UI thread. mAdView is read and written only inside those posted runnables,
 * so repeated show calls create a single banner and hide does nothing when no banner exists. The
 * object registers with the lifecycle manager when built, so a resume other than a plain one asks
 * the delegate to refresh its banner configuration.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;

import java.util.Map;

/**
 * An AdMob banner (config "bannerAdUnitId") at the bottom centre of the given layout. View work
 * runs on the UI thread; the delegate hears the ad's answers there.
 */
public class BannersImpl implements Banners, AppLifeCycleDelegate {
    private Activity mActivity;
    private Map<String, String> mConfig;
    private RelativeLayout mLayout;
    private BannersDelegate mDelegate;
    private AdView mAdView;

    /**
     * language and orientation are accepted but not kept.
     */
    public BannersImpl(PublishingSDKAppInfo appInfo, Map<String, String> config, AppLifeCycleMgr appLifeCycleMgr,
                       RelativeLayout layout, String language, String orientation, BannersDelegate delegate) {
        mActivity = appInfo.getActivity();
        mConfig = config;
        mLayout = layout;
        mDelegate = delegate;
        appLifeCycleMgr.register(this);
    }

    private String getConfig(String key) {
        return mConfig != null ? mConfig.get(key) : null;
    }

    @Override
    public boolean show() {
        // show returns true as soon as the work is queued, before any ad has loaded. The outcome
        // arrives later through onBannerShown or onBannerFailed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A banner already in the layout makes show a no-op, so the layout never holds two
                // AdViews from this object.
                if (mAdView != null)
                    return;
                mAdView = new AdView(mActivity);
                mAdView.setAdUnitId(getConfig("bannerAdUnitId"));
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mDelegate.onBannerShown();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        mDelegate.onBannerFailed();
                    }
                });
                // Both sides are the banner's dp size converted to pixels with the display
                // density: at density 2.0 a 320x50 dp banner becomes 640x100 px. getAdHeight uses
                // the same conversion, so the height it reports matches this view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) toPixels(AdSize.BANNER.getWidth()), (int) getAdHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mLayout.addView(mAdView, params);
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        });
        return true;
    }

    @Override
    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mLayout.removeView(mAdView);
                    // Clearing the reference lets the next show build a fresh AdView and request a
                    // new ad.
                    mAdView = null;
                }
            }
        });
    }

    @Override
    public boolean isBlockingViewNeeded() {
        // Only the value "yes", in any letter case, turns the blocking view on. A missing key or a
        // null config map gives false.
        return "yes".equalsIgnoreCase(getConfig("blockingView"));
    }

    @Override
    public float getAdHeight() {
        return toPixels(AdSize.BANNER.getHeight());
    }

    private float toPixels(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mActivity.getResources().getDisplayMetrics());
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResume(AppLifeCycleResumeState appLifeCycleResume) {
        // A plain RESUME changes nothing. Any other resume state tells the delegate to update its
        // banner configuration, and onPaused does no work.
        if (appLifeCycleResume != AppLifeCycleResumeState.RESUME)
            mDelegate.onBannerConfigurationUpdate();
    }
}
