package com.privotec.publishingsdk.core;

/**
 * Downloads a path of the connector's domain into a local folder.
 */
public interface Connector {
    /**
     * Returns whether the download completed; progress can be polled meanwhile.
     */
    boolean startDownload(String path, String destDir);
    /**
     * 0 to 100.
     */
    int getDownloadPercentage();
}
