package com.privotec.publishingsdk.services;

/**
 * The game calls appIsReady once it can be shown; the splash stays until then.
 */
public interface Splash {
    /**
     * In the facade test this call leads to OnSplashScreenDone being sent.
     */
    void appIsReady();
}
