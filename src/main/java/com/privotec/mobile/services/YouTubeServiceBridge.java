package com.privotec.mobile.services;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.inject.Singleton;

/**
 * Shows YouTube videos in a web view over the game's relative layout; openYouTubeUrl and
 * closeYouTubeUrl are called from native code.
 */
@Singleton
public class YouTubeServiceBridge {

	private Activity mActivity;
	private RelativeLayout mRelativeLayout;
	private WebView mWebView;

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		mRelativeLayout = relativeLayout;
	}

	/**
	 * Opens the URL in a web view of the given size at the given place in the layout, in place of
	 * the one shown before.
	 */
	public void openYouTubeUrl(final String url, final int posX, final int posY, final int width, final int height) {
		// Calls come from native code; the views are touched only on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Drops the previous view, so at most one video view is ever in the layout.
				removeWebView();
				mWebView = new WebView(mActivity);
				// The YouTube player page needs JavaScript.
				mWebView.getSettings().setJavaScriptEnabled(true);
				// Size and position are in pixels, measured from the layout's top-left corner.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.leftMargin = posX;
				params.topMargin = posY;
				mRelativeLayout.addView(mWebView, params);
				mWebView.loadUrl(url);
			}
		});
	}

	public void closeYouTubeUrl() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeWebView();
			}
		});
	}

	private void removeWebView() {
		if (mWebView != null) {
			mRelativeLayout.removeView(mWebView);
			// The view is detached before destroy, since a WebView must be out of the hierarchy
			// when destroyed.
			mWebView.destroy();
			mWebView = null;
		}
	}

	/**
	 * Reloads the video view shown in the layout, if there is one (e.g. after a resume).
	 */
	public void reloadYouTubeUrl() {
		// Not posted to the UI thread, so it must be called on it.
		if (mWebView != null) {
			mWebView.reload();
		}
	}
}
