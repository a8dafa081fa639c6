package com.privotec.publishingsdk.core;

/**
 * Callback pair that AppLifeCycleMgr calls on each registered listener.
 */
public interface AppLifeCycleDelegate {
    void onPaused();
    void onResume(AppLifeCycleResumeState appLifeCycleResume);
}
