/*
 * Asks a fixed runtime-config host for the newest level-data bundle of an app version and keeps
 * its version and location for the getters. The getters return null until a call succeeds. A
 * failed call returns false and may leave values from an earlier call in place.
 */
package com.privotec.publishingsdk.runtimeconfig;

import android.util.Log;

import com.privotec.publishingsdk.core.HttpConnector;

import org.json.JSONObject;

/**
 * Asks the runtime-config server for the latest bundle of an app version.
 */
public class RuntimeConfigServer {

    private static final String TAG = RuntimeConfigServer.class.getSimpleName();
    private static final String DOMAIN = "rtc.configserver.example";

    private String mServerVersion;
    private String mBundleLocation;

    public boolean getLatestBundleInfo(String appId, String appVer, String store) {
        try {
            // Store "s", app "a" and version "1.0" give "/rtc/latest/s/a/1.0.json".
            String body = new HttpConnector(DOMAIN).getString(String.format("/rtc/latest/%s/%s/%s.json", store, appId, appVer));
            JSONObject info = new JSONObject(body);
            // getString throws when a key is absent, so both keys must be present for true.
            mServerVersion = info.getString("gldVersion");
            mBundleLocation = info.getString("gldBundleLocation");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "getLatestBundleInfo failed: " + e);
            return false;
        }
    }

    public String getServerVersion() {
        return mServerVersion;
    }

    public String getBundleLocation() {
        return mBundleLocation;
    }
}
