// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.Log): the SDK's logger.
package com.google.analytics.tracking.android;

public class Log {

	public static void e(String message) {
		android.util.Log.e("GAV2", message);
	}
}
