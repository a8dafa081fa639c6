package com.privotec.publishingsdk.services;

/**
 * Rewarded ad events, in the order an ad goes through them.
 */
public interface RewardedAdsDelegate {
    /**
     * Ready and not-ready report whether an ad can be shown; neither shows one.
     */
    void adIsReady();
    void adIsNotReady();
    void adWillShow();
    void adDidClose();
    /**
     * The reward decision comes in its own call, apart from adDidClose.
     */
    void adShouldReward();
    void adShouldNotReward();
}
