package com.privotec.mobile.services;

/**
 * Tells the game that a local notification was tapped or arrived; the body is native. status is
 * 1 (app started), 2 (new intent) or 3 (received in the foreground).
 */
public class LocalNotificationCallback {

	/**
	 * The native library must be loaded before this is called, or the call throws
	 * UnsatisfiedLinkError.
	 */
	public native void notificationTapped(String id, String message, String extra, int status);
}
