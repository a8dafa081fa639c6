package com.privotec.mobile.services;

import android.app.Activity;
import android.os.Handler;

import com.google.inject.Singleton;

/**
 * Asks the user to rate the app; its other members are called from native code.
 */
@Singleton
public class AppRaterService {

	private Activity mMainActivity;
	private Handler mHandler;
	private ApplicationService mApplicationService;
	private ConfigurationService mConfigurationService;

	/**
	 * Stores the four references the native-facing members use. Call it before any of them; a
	 * later call replaces all four.
	 */
	public void setMainActivity(Activity activity, Handler handler, ApplicationService applicationService, ConfigurationService configurationService) {
		mMainActivity = activity;
		mHandler = handler;
		mApplicationService = applicationService;
		mConfigurationService = configurationService;
	}
}
