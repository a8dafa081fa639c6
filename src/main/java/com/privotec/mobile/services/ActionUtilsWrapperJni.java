/*
 * Declares native methods with no Java bodies, so every call crosses JNI into a native library
 * that must already be loaded, or the call throws UnsatisfiedLinkError. All of them are instance
 * methods, so callers need an instance of this class, though the class itself holds no state.
 */
package com.privotec.mobile.services;

public class ActionUtilsWrapperJni {

	public native int getSceneIndex();
	/**
	 * getVar and setVar read and write a float stored under a string key on the native side.
	 */
	public native float getVar(String var); 
	public native void setVar(String var,float value);
	public native void newPurchase(String iapKey);
	public native void backButtonPressed();
	public native void showExitDialog();
	public native void hideExitDialog();
	public native void scaleSceneToFullScreen();
	public native void scaleScene();
	public native void startBookshelf();
	public native void inAppPurchaseRefund();
	public native void inAppPurchaseComplete();
	public native void adsBlockingViewAdded();
	public native void adsBlockingViewRemoved();
	public native void onChartboostClose(String location);
	public native void onChartboostCached(String location);
	public native boolean onChartboostLoad(String location,boolean automatic);
	public native void finishedPlayingSound(String playSoundsUrl, String soundType);
	public native void notifyCameraTookPicture();
	public native void onInterstitialAdClose();
	public native void onInterstitialAdReceived(boolean show);
	public native void onAppshelfStartAnimationEnded();
	public native boolean displayGateBeforeRateUs(String appName);
}
