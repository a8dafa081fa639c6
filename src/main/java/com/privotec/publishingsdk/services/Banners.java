/*
 * Declares banner show and hide, a blocking-view query and the ad height.
 */
package com.privotec.publishingsdk.services;

public interface Banners {
    boolean show();
    void hide();
    boolean isBlockingViewNeeded();
    float getAdHeight();
}
