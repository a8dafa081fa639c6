package com.privotec.mobile.services;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the banner ad services.
 */
public abstract class AdGeneratorService {

	protected ConfigurationService mConfigurationService;
	/** Set once any banner request has been answered, loaded or failed. */
	public static boolean mGotResponce = false;

	public abstract void createButton(DisplayMetrics dm);
	public abstract void removeButton();
	public abstract void removeBannerAds();
	public abstract ViewGroup requestBannerAds(RelativeLayout adContainerLayout);

	/**
	 * Layout for a view on the banner's strip: the height of the standard banner that fits the
	 * screen (the widest one under 70% of the longer side in dp, as the banner is chosen), at the
	 * top when "showAdsAtTop" is "yes", else at the bottom. fullWidth spans the screen, otherwise
	 * the banner's width is used; centerHorizontal centres it.
	 */
	public RelativeLayout.LayoutParams getAdLayoutParams(DisplayMetrics dm, boolean fullWidth, boolean centerHorizontal) {
		// The limit is 70% of the longer side in dp. For example, 1920 px at density 3 gives 640
		// dp and a limit of 448 dp. That is below FULL_BANNER's 468, so BANNER (320x50) is used,
		// laid out as 960x150 px.
		float maxWidthDp = Math.max(dm.widthPixels, dm.heightPixels) / dm.density * 0.7f;
		// The comparison is strict, so a banner exactly as wide as the limit is passed over for
		// the next smaller one.
		AdSize adSize = AdSize.LEADERBOARD.getWidth() < maxWidthDp ? AdSize.LEADERBOARD
				: AdSize.FULL_BANNER.getWidth() < maxWidthDp ? AdSize.FULL_BANNER : AdSize.BANNER;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				fullWidth ? RelativeLayout.LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * dm.density),
				(int) (adSize.getHeight() * dm.density));
		// Any other value, including a missing key, puts the strip at the bottom.
		lp.addRule("yes".equals(mConfigurationService.get("showAdsAtTop")) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (centerHorizontal) {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		return lp;
	}

	/**
	 * The strings of a JSON array such as ["id1","id2"]; a malformed array gives an empty set.
	 */
	public Set<String> jsonArrayStringToSetArray(String jsonArray) {
		// Keeps the array's order and drops repeated ids. Entries added before a JSONException
		// partway through are kept.
		Set<String> entries = new LinkedHashSet<String>();
		try {
			JSONArray array = new JSONArray(jsonArray);
			for (int i = 0; i < array.length(); i++) {
				entries.add(array.getString(i));
			}
		} catch (JSONException e) {
			Log.e("AdGeneratorService", "not a JSON array: " + jsonArray);
		}
		return entries;
	}
}
