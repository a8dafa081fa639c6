package com.privotec.mobile.services;

/**
 * Publishing SDK events for the game; each method is native, its body in the linked native library.
 */
public class PSDKServicesWrapperJni {

	/**
	 * Each call throws UnsatisfiedLinkError if the native library is not loaded. The location
	 * string is passed through unchanged.
	 */
	public native void onLocationLoaded(String location);
	public native void onLocationFailed(String location);
	public native void onAppShelfShown(String location);
	public native void onAppShelfClose(String location);
	public native void onConfigurationReady();
	public native void onSplashScreenDone();
	public native void adIsReady();
	public native void adIsNotReady();
	public native void adWillShow();
	public native void adDidClose();
	public native void adShouldReward();
	public native void adShouldNotReward();
}
