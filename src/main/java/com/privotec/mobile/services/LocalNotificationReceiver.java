/*
 * Turns local notification broadcasts into either an in-app call or a system notification. When
 * the stored MainActivity is in the foreground, the intent goes straight to
 * MainActivity.handleNotification. Otherwise a notification is posted whose tap reopens
 * MainActivity with the same id, message and extra parameters. setMainActivity fills the static
 * field that onReceive checks; until it is called, every broadcast becomes a system notification.
 */
package com.privotec.mobile.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;

@SuppressLint("DefaultLocale")
public class LocalNotificationReceiver extends BroadcastReceiver {

	private static MainActivity mMainActivity = null;
	
	public static void setMainActivity(MainActivity mainActivity) {
		mMainActivity = mainActivity;
	}

	private void sendNotification(Context context, int id, String uid, String message, String soundFile, String extraParams) {
		Intent uiIntent = new Intent(context, MainActivity.class);
		uiIntent.putExtra("notification_id", uid);
		uiIntent.putExtra("notification_message", message);
		uiIntent.putExtra("extra_params", extraParams);
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the task instead
		// of stacking a new one.
		uiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Each notification's numeric id is its request code, and its extras replace older ones.
		PendingIntent pIntent = PendingIntent.getActivity(context, id, uiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Stays 0 if the package lookup fails.
		int iconId = 0;
		try {
			PackageManager pm = context.getPackageManager();
			String appName = context.getPackageName();
			iconId  = pm.getApplicationInfo(appName, 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("Could not find icon for " + context.getPackageName());
			e.printStackTrace();
		}
		
		String soundResPath  = "";
		// The sound name is resolved to a file path through the repository service and turned into
		// a file URI for the notification sound.
		RepositoryService repositoryService = DI.getRootInjector().getInstance(RepositoryService.class);
		if (repositoryService != null) {
			String soundFilePath = repositoryService.resolveFilename(soundFile);
			soundResPath = "file://" + soundFilePath;
		}

		int stringId = context.getApplicationInfo().labelRes;
		String appName = context.getString(stringId);
		Notification uiNotif = new NotificationCompat.Builder(context)
		.setContentTitle(appName)
		.setContentText(message)
		.setContentIntent(pIntent)
		.setSmallIcon(iconId)
		.setSound(Uri.parse(soundResPath))
		.getNotification();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto cancel removes the notification once the user taps it.
		uiNotif.flags |= Notification.FLAG_AUTO_CANCEL;
		// A new notification with the same numeric id replaces the earlier one.
		notificationManager.notify(id, uiNotif);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, including a broadcast with no extras, is printed and the broadcast is
		// dropped.
		try {
			Bundle bundle = intent.getExtras();
			String uid = bundle.getString("notification_id");
			String message = bundle.getString("notification_message");
			String extraParams = bundle.getString("extra_params");
			String soundFile = bundle.getString("notification_sound");
			// Bundle.getInt gives 0 when the key is missing, so such notifications all share id 0
			// and replace each other.
			int id = bundle.getInt("notification_id_numeric");
			if (mMainActivity != null && mMainActivity.isForeground())
				MainActivity.handleNotification(intent, 3);
			else
				sendNotification(context, id, uid, message, soundFile, extraParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
