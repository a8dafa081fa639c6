/*
 * Callback interface with two startup notifications: configuration ready and splash screen done.
 */
package com.privotec.publishingsdk.core;

public interface StartupDelegate {
	void onConfigurationReady();
	void onSplashScreenDone();
}
