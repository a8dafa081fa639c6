/*
 * Callbacks to the game; each names its location except onConfigurationLoaded, which takes no
 * arguments.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

/**
 * The game's side of the location manager.
 */
public interface LocationMgrDelegate {
    void onLocationLoaded(String location);
    void onLocationFailed(String location, PublishingSDKErrors error);
    void onShown(String location);
    void onClosed(String location);
    void onConfigurationLoaded();
}
