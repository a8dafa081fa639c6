package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

/**
 * How a module that shows locations reports back to the location manager; caller is the module.
 */
public interface LocationInternalDelegate {
    /**
     * caller lets one delegate tell apart the modules that report to it.
     */
    void onLocationLoaded(String location, Object caller);
    /**
     * error tells why the location could not be loaded.
     */
    void onLocationFailed(String location, PublishingSDKErrors error, Object caller);
    void onShown(String location, Object caller);
    void onClosed(String location, Object caller);
}
