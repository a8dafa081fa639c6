package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

/**
 * The runtime-config bundle: its state and the path of a file inside it.
 */
public interface RuntimeConfig {
    RuntimeConfigStatus getStatus();
    /**
     * Download progress as a whole-number percentage.
     */
    int getDownloadPercentage();
    PublishingSDKErrors getPSDKLastError();
    /**
     * Takes a path relative to the bundle and returns its absolute path.
     */
    String relativeToAbsolute(String relativePath);
}
