// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): install-attribution tracking; logs the
// start it is given, nothing is sent anywhere.
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public class AppsFlyerLib {

	private static final AppsFlyerLib sInstance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return sInstance;
	}

	public void startTracking(Application application, String devKey) {
		Log.d("AppsFlyerLib", "startTracking " + application.getPackageName() + " devKey " + devKey);
	}
}
