/*
 * Robolectric shadows for the four JNI wrapper classes that AppTestBase lists in its @Config. Each
 * @Implementation records a string of its own name followed by any arguments, joined by spaces,
 * into the shared calls list, and prints that string. Tests wait on the list with awaitGame or
 * count matching entries. AppTestBase empties the list before each test.
 */
package com.privotec;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.GoogleServiceDelegateWrapperJni;
import com.privotec.mobile.services.LocalNotificationCallback;
import com.privotec.mobile.services.PSDKServicesWrapperJni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side as tests see it: each shadowed JNI call is recorded and printed.
 */
public class GameNatives {
    /**
     * Written from whatever thread a callback runs on and read by the test thread, hence a
     * thread-safe list.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    /**
     * The recorded string is the exact form tests match, e.g. "onLocationLoaded menu".
     */
    static void record(String call) {
        calls.add(call);
        // Echoed to standard output to trace the sequence of native calls in the test output.
        System.out.println("game <- " + call);
    }

    @Implements(PSDKServicesWrapperJni.class)
    public static class PSDK {
        @Implementation protected void onLocationLoaded(String location) { record("onLocationLoaded " + location); }
        @Implementation protected void onLocationFailed(String location) { record("onLocationFailed " + location); }
        @Implementation protected void onAppShelfShown(String location) { record("onAppShelfShown " + location); }
        @Implementation protected void onAppShelfClose(String location) { record("onAppShelfClose " + location); }
        @Implementation protected void onConfigurationReady() { record("onConfigurationReady"); }
        @Implementation protected void onSplashScreenDone() { record("onSplashScreenDone"); }
        @Implementation protected void adIsReady() { record("adIsReady"); }
        @Implementation protected void adIsNotReady() { record("adIsNotReady"); }
        @Implementation protected void adWillShow() { record("adWillShow"); }
        @Implementation protected void adDidClose() { record("adDidClose"); }
        @Implementation protected void adShouldReward() { record("adShouldReward"); }
        @Implementation protected void adShouldNotReward() { record("adShouldNotReward"); }
    }

    @Implements(ActionUtilsWrapperJni.class)
    public static class ActionUtils {
        @Implementation protected void backButtonPressed() { record("backButtonPressed"); }
        @Implementation protected void notifyCameraTookPicture() { record("notifyCameraTookPicture"); }
        @Implementation protected void onAppshelfStartAnimationEnded() { record("onAppshelfStartAnimationEnded"); }
    }

    @Implements(GoogleServiceDelegateWrapperJni.class)
    public static class Google {
        @Implementation protected void socialServiceConnected() { record("socialServiceConnected"); }
        /**
         * The boolean is appended as true or false, e.g. "achievementsDidClose true".
         */
        @Implementation protected void achievementsDidClose(boolean success) { record("achievementsDidClose " + success); }
        @Implementation protected void leaderboardDidClose(boolean success) { record("leaderboardDidClose " + success); }
        @Implementation protected void achievementsWillShow() { record("achievementsWillShow"); }
        @Implementation protected void leaderboardWillShow() { record("leaderboardWillShow"); }
        @Implementation protected void connectDialogWillShow() { record("connectDialogWillShow"); }
        @Implementation protected void connectDialogDidClose() { record("connectDialogDidClose"); }
    }

    @Implements(LocalNotificationCallback.class)
    public static class Notification {
        /**
         * All four arguments are appended in order, e.g. "notificationTapped id msg extra 0".
         */
        @Implementation protected void notificationTapped(String id, String message, String extra, int status) {
            record("notificationTapped " + id + " " + message + " " + extra + " " + status);
        }
    }
}
