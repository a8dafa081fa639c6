package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

/**
 * Schedules local notifications; its other members are called from native code.
 */
@Singleton
public class LocalNotificationService {

	private Activity mMainActivity;

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}
}
