package com.privotec.mobile.services.webview;

import android.app.Activity;
import android.util.Log;

import com.google.inject.Singleton;
import com.privotec.mpandroid.MainActivity;

/**
 * The game's web-view activity, started for result with MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE;
 * its other members are called from native code.
 */
@Singleton
public class WebViewService {

	private Activity mMainActivity;

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	/**
	 * Finishes the web-view activity if one is open.
	 */
	public void closeWebView() {
		// Finishes only an activity this activity started with that request code. With none open,
		// nothing happens.
		mMainActivity.finishActivity(MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE);
	}

	public void onWebViewClosed() {
		Log.d("WebViewService", "web view closed");
	}
}
