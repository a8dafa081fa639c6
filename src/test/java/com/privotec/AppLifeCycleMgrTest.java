/*
 * Checks how AppLifeCycleMgr classifies each onResume by the time since the last pause under the
 * thresholds given to setConfigParams. It also checks that the registered delegate gets every
 * event in call order, off the main thread.
 */
package com.privotec;

import static com.privotec.publishingsdk.core.AppLifeCycleResumeState.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.privotec.publishingsdk.core.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.robolectric.Robolectric;

/** AppLifeCycleMgr's resume states and its delegates, as ServiceManager hands it out. */
public class AppLifeCycleMgrTest extends AppTestBase {
    @Test
    public void statesFromTimeInBackgroundToDelegatesOffUiThread() throws Exception {
        ServiceManager sm = ServiceManager.setup("google", "en", "landscape", Robolectric.buildActivity(Activity.class).setup().get());
        sm.start();
        AppLifeCycleMgr lc = sm.getAppLifeCycleMgr();
        List<String> got = new CopyOnWriteArrayList<>();
        // Five callbacks are expected: four onResume calls and one onPaused.
        CountDownLatch done = new CountDownLatch(5);
        lc.register(new AppLifeCycleDelegate() {
            public void onPaused() {
                add("paused");
            }

            public void onResume(AppLifeCycleResumeState s) {
                add(s.toString());
            }

            void add(String s) {
                // Each entry is suffixed with whether it ran on the main looper's thread; every
                // expected entry ends in false.
                got.add(s + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                done.countDown();
            }
        });
        // The first resume, with no earlier pause, counts as a restart.
        assertEquals(RESTART_APP, lc.onResume());
        lc.onPaused();
        assertEquals(RESUME, lc.onResume());
        // After just over a second, params (0, 3600) classify the next resume as NEW_SESSION and
        // (0, 0) as RESTART_APP.
        Thread.sleep(1050);
        lc.setConfigParams(0, 3600);
        assertEquals(NEW_SESSION, lc.onResume());
        lc.setConfigParams(0, 0);
        assertEquals(RESTART_APP, lc.onResume());
        // Callbacks run asynchronously, so the list is compared only after all five have counted
        // down.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("RESTART_APPfalse", "pausedfalse", "RESUMEfalse", "NEW_SESSIONfalse", "RESTART_APPfalse"), got);
    }
}
