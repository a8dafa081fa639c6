/*
 * Forwards each rewarded-ad callback to the game's native side through a single
 * PSDKServicesWrapperJni, one native call per event. adDidClose also asks the activity to return
 * to the orientation fixed at construction.
 */
package com.privotec.mobile.services;

import android.content.pm.ActivityInfo;

import com.privotec.mpandroid.MainActivity;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;

/**
 * Passes the rewarded-ad events to the game, and locks the activity back to the game's orientation
 * once an ad closes.
 */
public class AppRewardedAdsDelegate implements RewardedAdsDelegate {

	private final MainActivity mActivity;
	/**
	 * A Boolean that is unboxed in adDidClose, so it must not be null.
	 */
	private final Boolean mIsLandscape;
	private final PSDKServicesWrapperJni mPsdkJniWrapper = new PSDKServicesWrapperJni();

	public AppRewardedAdsDelegate(MainActivity activity, Boolean isLandscape) {
		mActivity = activity;
		mIsLandscape = isLandscape;
	}

	@Override
	public void adIsReady() {
		mPsdkJniWrapper.adIsReady();
	}

	@Override
	public void adIsNotReady() {
		mPsdkJniWrapper.adIsNotReady();
	}

	@Override
	public void adWillShow() {
		mPsdkJniWrapper.adWillShow();
	}

	@Override
	public void adDidClose() {
		mPsdkJniWrapper.adDidClose();
		// Runs after the native notification, so the game hears of the close before landscape or
		// portrait is requested again.
		mActivity.setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void adShouldReward() {
		mPsdkJniWrapper.adShouldReward();
	}

	@Override
	public void adShouldNotReward() {
		mPsdkJniWrapper.adShouldNotReward();
	}
}
