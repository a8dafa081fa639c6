/*
 * Opens an app by package id: it launches the installed app when one is found, and otherwise opens
 * a store page or a caller-given URL through an ACTION_VIEW intent.
 */
package com.privotec.publishingsdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AppLauncher {
	private static final String    TAG = AppLauncher.class.getSimpleName();
    private static final String AMAZON_PREFIX = "http://www.amazon.com/gp/mas/dl/android?p=";
    private static final String GOOGLE_PREFIX = "https://play.google.com/store/apps/details?id=";

    public void OpenAppImpl(String openCmd, String paramIid, String schemeUrl, Context ctx) {
        // try to launch the application
        PackageManager pm = ctx.getPackageManager();
        // The package manager returns null when the package is not installed or has no launcher
        // activity, and that sends control to the URL path.
        Intent        appStartIntent = pm.getLaunchIntentForPackage(paramIid);
        if (null != appStartIntent) {
            // NEW_TASK is needed because ctx may not be an Activity.
            appStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(appStartIntent);
            return;
        }

        // A non-empty schemeUrl is used as is. Otherwise openCmd picks the store and must not be
        // null, for example "google" with "com.example.app" gives GOOGLE_PREFIX followed by
        // "com.example.app".
        if (null == schemeUrl || true == schemeUrl.isEmpty()) {
            if (0 == openCmd.compareTo("amazon"))
                schemeUrl = AMAZON_PREFIX + paramIid;
            else if (0 == openCmd.compareTo("google"))
                schemeUrl = GOOGLE_PREFIX + paramIid;
            else {
                // With an unknown store name and no URL, nothing is started.
                Log.e(TAG, "unknow store: " + openCmd);
                return;
            }
        }

        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        urlIntent.setData(Uri.parse(schemeUrl));
        ctx.startActivity(urlIntent);
    }
}
