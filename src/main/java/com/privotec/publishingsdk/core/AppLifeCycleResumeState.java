/*
 * Resume outcomes that AppLifeCycleMgr computes from time spent in the background.
 */
package com.privotec.publishingsdk.core;

public enum AppLifeCycleResumeState {
    RESUME, NEW_SESSION, RESTART_APP
}
