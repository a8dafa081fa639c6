/*
 * Runs the whole app for its printed output rather than for checks of its own. It serves files
 * from stubs/server-data, starts MainActivity, prints lifecycle events, and plays the game's
 * appIsReady. It then waits for the splash and the MoreApps location, pauses to trigger the log
 * upload and prints its body, resumes, and finally prints every call the game was told.
 */
package com.privotec;

import com.privotec.mpandroid.MainActivity;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: `mvn test -Dtest=RunApp`. The server stand-in serves stubs/server-data; the game's
 * native side plays only its own part (appIsReady) and prints what it is told.
 */
public class RunApp extends AppTestBase {
    @Override
    protected File serverFolder() {
        // Replaces the folder AppTestBase serves; the path is relative to the working directory.
        return new File("stubs/server-data");
    }

    @Test
    public void start() throws Exception {
        // Sends Android Log output to standard output so the app's own logging is visible.
        ShadowLog.stream = System.out;
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort());
        ActivityController<MainActivity> app = startApp();
        ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
            @Override
            public void onPaused() {
                System.out.println("lifecycle: paused");
            }

            @Override
            public void onResume(AppLifeCycleResumeState state) {
                System.out.println("lifecycle: resumed " + state);
            }
        });
        // The game's one part: signalling it is ready, after which awaitGame waits for the splash
        // to report done.
        ServiceManager.instance().getSplash().appIsReady();
        awaitGame("onSplashScreenDone");
        awaitGame("onLocationLoaded MoreApps");
        app.pause();
        // Pausing triggers the log upload; waits until the server has recorded a POST before
        // printing it.
        idleUntil(() -> server.getPostBodies().size() > 0);
        System.out.println("log upload: " + server.getPostBodies().get(0));
        app.resume();
        // The short sleep lets work posted on resume reach the game before the calls are printed.
        Thread.sleep(200);
        System.out.println("started: " + GameNatives.calls);
    }
}
