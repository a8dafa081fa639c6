/*
 * Builds a plain WebView and lays it over the activity's content frame. Its size is width by
 * height and its top-left corner is offset by posX and posY. The delegate is stored when the
 * object is built, but the view is only created later on the UI thread.
 */
package com.privotec.publishingsdk.youtube;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

/**
 * A web view of the given size at the given place over the activity's content.
 */
public class YouTubeWebViewImpl implements YouTubeWebView {

    private YouTubeWebViewDelegate mDelegate;

    public YouTubeWebViewImpl(final Activity activity, final int width, final int height, final int posX, final int posY, YouTubeWebViewDelegate delegate) {
        mDelegate = delegate;
        // View creation and addView are posted to the UI thread, so the constructor returns before
        // the view is attached and can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Width and height go straight into the layout params, so they are pixel sizes or
                // the MATCH_PARENT/WRAP_CONTENT constants.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                // Left and top margins place the view relative to the content frame's top-left
                // corner; no gravity is set.
                params.leftMargin = posX;
                params.topMargin = posY;
                ((FrameLayout) activity.findViewById(android.R.id.content)).addView(new WebView(activity), params);
            }
        });
    }
}
