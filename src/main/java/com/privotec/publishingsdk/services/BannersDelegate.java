/*
 * Callbacks for when a banner is shown, fails or has its configuration updated.
 */
package com.privotec.publishingsdk.services;

public interface BannersDelegate {
    void onBannerShown();
    void onBannerFailed();
    void onBannerConfigurationUpdate();
}
