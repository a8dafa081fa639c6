package com.privotec.mobile.services;

import org.json.JSONObject;

/**
 * The "gameCenter" object of config.json: "enable" ("yes" turns Google Play Games on) and name to
 * id maps under "leaderboards" and "achievements".
 */
public class GameCenterInfo {

	private final JSONObject mConfig;

	public GameCenterInfo(JSONObject config) {
		// A missing object is replaced by an empty one, so isEnable is false and every id is null.
		mConfig = config != null ? config : new JSONObject();
	}

	public boolean isEnable() {
		// Case-sensitive: "Yes" leaves it off.
		return "yes".equals(mConfig.optString("enable"));
	}

	/** Null when the name is not configured. */
	public String getLeaderboardId(String name) {
		return getId("leaderboards", name);
	}

	/** Null when the name is not configured. */
	public String getAchievementId(String name) {
		return getId("achievements", name);
	}

	private String getId(String group, String name) {
		JSONObject ids = mConfig.optJSONObject(group);
		// A numeric id comes back as its text, e.g. 12 becomes "12".
		return ids == null || ids.isNull(name) ? null : ids.optString(name);
	}
}
