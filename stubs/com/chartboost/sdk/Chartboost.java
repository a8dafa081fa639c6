// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): logs the start and lifecycle calls;
// nothing is ever shown, so a back press closes nothing.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

	private static final String TAG = "Chartboost";

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d(TAG, "startWithAppId " + appId + " " + appSignature);
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	/**
	 * True when a Chartboost view was open and is closed by the back press.
	 */
	public static boolean onBackPressed() {
		Log.d(TAG, "onBackPressed: no view open");
		return false;
	}
}
