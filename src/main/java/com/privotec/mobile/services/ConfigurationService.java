package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's settings from assets/config.json, read once when the service is made. A missing or
 * malformed file leaves every key unset.
 */
@Singleton
public class ConfigurationService {

	private static final String TAG = "ConfigurationService";

	/**
	 * Starts empty, so every get works even when config.json cannot be read.
	 */
	private JSONObject mConfig = new JSONObject();
	private Activity mMainActivity;

	@Inject
	public ConfigurationService(Context context) {
		try {
			InputStream is = context.getAssets().open("config.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end. With this non-empty buffer it never returns 0, so the
			// loop ends only at the end of the stream.
			for (int n; (n = is.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			is.close();
			// The whole file is decoded as UTF-8. A top-level value that is not an object throws,
			// and the config stays empty.
			mConfig = new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			// Catches everything, so a missing asset and bad JSON end the same way.
			Log.e(TAG, "failed to read config.json: " + e);
		}
	}

	/**
	 * The value as a string, or null when the key is missing or null.
	 */
	public String get(String key) {
		// isNull is true for both a missing key and JSON null. optString turns other types into
		// text, e.g. true becomes "true" and 5 becomes "5".
		return mConfig.isNull(key) ? null : mConfig.optString(key);
	}

	public boolean isLandscapeOrientation() {
		return "landscape".equals(get("orientation"));
	}

	/**
	 * A new map of the "ads" object each call, so the caller may add to it; empty without one.
	 */
	public Map<String, String> getAdsConfig() {
		Map<String, String> ads = new HashMap<String, String>();
		JSONObject adsObject = mConfig.optJSONObject("ads");
		if (adsObject != null) {
			Iterator<String> keys = adsObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Non-string values are stored as text, e.g. a number 3 becomes "3".
				ads.put(key, adsObject.optString(key));
			}
		}
		return ads;
	}

	public GameCenterInfo getGameCenterConfig() {
		return new GameCenterInfo(mConfig.optJSONObject("gameCenter"));
	}

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	/**
	 * Starts AppsFlyer tracking with "appsflyerKey"; without the key nothing starts. The main
	 * activity must be set first.
	 */
	public void initAppsflyer() {
		String key = get("appsflyerKey");
		// A blank value is treated like a missing key.
		if (key != null && !key.isEmpty()) {
			// setMainActivity must have been called, or mMainActivity is null here.
			AppsFlyerLib.getInstance().startTracking(mMainActivity.getApplication(), key);
		}
	}
}
