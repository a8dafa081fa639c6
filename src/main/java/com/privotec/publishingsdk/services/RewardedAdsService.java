/*
 * Declares rewarded ad readiness and playing checks, and a call to show an ad.
 */
package com.privotec.publishingsdk.services;

public interface RewardedAdsService {
    boolean isAdReady();
    boolean isAdPlaying();
    void showAd();
}
