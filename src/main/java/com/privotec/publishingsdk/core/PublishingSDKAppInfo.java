package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The host app as the SDK modules see it: its id, version, cache folder and activity.
 */
public class PublishingSDKAppInfo {
    private Activity mActivity;

    public PublishingSDKAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mActivity.getPackageName();
    }

    /**
     * The manifest versionName; null if the package manager does not find the package.
     */
    public String getAppVer() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Absolute path of the app's private cache folder, under which modules keep their downloads.
     */
    public String getCacheDir() {
        return mActivity.getCacheDir().getAbsolutePath();
    }
}
