package com.privotec.publishingsdk.services;

/**
 * A YouTube player view, and the service that holds such views.
 */
public interface YouTubeWebView {
}
