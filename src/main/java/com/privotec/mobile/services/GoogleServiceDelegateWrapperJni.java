/*
 * Declares the native callbacks that GoogleServiceBridge calls to tell native code about
 * connection, dialog, leaderboard and achievement UI events.
 */
package com.privotec.mobile.services;

public class GoogleServiceDelegateWrapperJni {
	
    public native void socialServiceConnected();
	public native void achievementsDidClose(boolean success);
	public native void leaderboardDidClose(boolean success);
	public native void achievementsWillShow();
	public native void leaderboardWillShow();
	public native void connectDialogWillShow();
	public native void connectDialogDidClose();
}
