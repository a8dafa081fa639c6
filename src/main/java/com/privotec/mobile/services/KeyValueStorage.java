package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

/**
 * Key-value storage for the game; its other members are called from native code.
 */
@Singleton
public class KeyValueStorage {

	private Activity mMainActivity;

	/**
	 * Set this before native code calls the members that use the activity.
	 */
	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}
}
