package com.privotec.mobile.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Singleton;

/**
 * Schedules local notifications; its other members are called from native code.
 */
@Singleton
public class LocalNotificationService {

	private Activity mMainActivity;

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	/**
	 * Called from native code: after delaySeconds, LocalNotificationReceiver gets these values. The
	 * numeric id is the request code, so notifications with other ids do not replace each other.
	 */
	public void scheduleLocalNotification(int id, String uid, String message, String soundFile, String extraParams, int delaySeconds) {
		// The application context keeps the pending intent from holding on to the activity.
		Context context = mMainActivity.getApplicationContext();
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra("notification_id", uid);
		intent.putExtra("notification_message", message);
		intent.putExtra("extra_params", extraParams);
		intent.putExtra("notification_sound", soundFile);
		intent.putExtra("notification_id_numeric", id);
		// With the same numeric id, FLAG_UPDATE_CURRENT replaces the earlier extras. Setting an
		// alarm for an equal PendingIntent replaces the earlier alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 1000L keeps the product in long arithmetic. As int, delays above 2147483 s (about 24.8
		// days) would overflow. RTC_WAKEUP fires even while the device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, pIntent);
	}
}
