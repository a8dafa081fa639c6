package com.privotec.mobile.services;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.inject.Singleton;

/**
 * Shows YouTube videos in a web view over the game's relative layout; its other members are called
 * from native code.
 */
@Singleton
public class YouTubeServiceBridge {

	private Activity mActivity;
	private RelativeLayout mRelativeLayout;

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		mRelativeLayout = relativeLayout;
	}

	/**
	 * Reloads the video view shown in the layout, if there is one (e.g. after a resume).
	 */
	public void reloadYouTubeUrl() {
		if (mRelativeLayout != null) {
			for (int i = 0; i < mRelativeLayout.getChildCount(); i++) {
				View child = mRelativeLayout.getChildAt(i);
				if (child instanceof WebView) {
					((WebView) child).reload();
				}
			}
		}
	}
}
