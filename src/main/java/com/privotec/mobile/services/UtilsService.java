package com.privotec.mobile.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.inject.Inject;

public class UtilsService {

	@Inject
	private Context mContext;

	/**
	 * Whether the app holds the permission, e.g. android.permission.CAMERA.
	 */
	public boolean hasPermission(String permission) {
		// During an incoming IPC call, this checks the calling process; otherwise it checks the
		// app itself.
		return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Shows the message in a toast; call it on the UI thread.
	 */
	public void showMissingPermissions(String message) {
		// mContext is the application context, which a toast accepts. Only the view is shown on
		// the UI thread.
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
}
