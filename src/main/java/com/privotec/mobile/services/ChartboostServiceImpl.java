package com.privotec.mobile.services;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.google.inject.Singleton;

/**
 * Chartboost ads, following the activity's lifecycle. initialized must come before the rest.
 */
@Singleton
public class ChartboostServiceImpl {

	private Activity mActivity;

	/**
	 * Must come first: onStart and onStop pass the activity stored here.
	 */
	public void initialized(Activity activity, String appId, String appSignature) {
		mActivity = activity;
		Chartboost.startWithAppId(activity, appId, appSignature);
	}

	public void onStart() {
		Chartboost.onStart(mActivity);
	}

	public void onStop() {
		Chartboost.onStop(mActivity);
	}

	/**
	 * True when a Chartboost view was open and the back press closed it.
	 */
	public boolean close() {
		// A static call that does not use the stored activity. When it returns false, the back
		// press is left to the caller.
		return Chartboost.onBackPressed();
	}
}
