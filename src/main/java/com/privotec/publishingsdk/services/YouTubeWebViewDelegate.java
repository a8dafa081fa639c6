package com.privotec.publishingsdk.services;

/**
 * Listener handed to the YouTube web views.
 */
public interface YouTubeWebViewDelegate {
}
