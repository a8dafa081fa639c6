package com.privotec.mobile.services;

import android.app.Activity;

/**
 * Reads XML for the game; its other members are called from native code.
 */
public class XmlService {

	/**
	 * Static, so every instance shares the one activity, and the latest set wins.
	 */
	private static Activity mMainActivity;

	public static void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}
}
