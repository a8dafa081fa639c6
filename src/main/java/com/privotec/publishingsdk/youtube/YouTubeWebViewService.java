/*
 * Keeps, in insertion order, the YouTube web views that share one delegate. Being a YouTubeWebView
 * itself, it can be passed wherever a single view is accepted.
 */
package com.privotec.publishingsdk.youtube;

import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the YouTube web views that share one delegate.
 */
public class YouTubeWebViewService implements YouTubeWebView {

    private YouTubeWebViewDelegate mDelegate;
    private List<YouTubeWebView> mViews = new ArrayList<YouTubeWebView>();

    public YouTubeWebViewService(YouTubeWebViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Appends with no checks, so the same view can be added twice and null is stored as given.
     */
    public void addView(YouTubeWebView view) {
        mViews.add(view);
    }
}
