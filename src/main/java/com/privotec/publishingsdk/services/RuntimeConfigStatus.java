/*
 * Lists the states a runtime-config bundle can report through getStatus.
 */
package com.privotec.publishingsdk.services;

public enum RuntimeConfigStatus {
    NotInitialized, Initialized, Detecting, Downloading, Installing, Done, Error, Aborted
}
