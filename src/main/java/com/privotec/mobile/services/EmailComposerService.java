package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

/**
 * Composes e-mails with a screenshot of the game; its other members are called from native code.
 */
@Singleton
public class EmailComposerService {

	private Activity mMainActivity;
	private TakeScreenShotInterface mScreenShotInterface;

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	/**
	 * The renderer's getGL is null until its surface exists. Set this before a screenshot is asked
	 * for.
	 */
	public void setScreenShotInterface(TakeScreenShotInterface screenShotInterface) {
		mScreenShotInterface = screenShotInterface;
	}
}
