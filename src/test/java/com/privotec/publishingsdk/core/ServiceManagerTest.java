/*
 * Exercises the ServiceManager singleton, which setUp creates on a bare activity before each
 * test's module setups and start. rec builds a LocationMgrDelegate as a dynamic proxy that records
 * each callback's name and first argument into calls, so the exact sequence of location callbacks
 * can be compared. The tests cover several rules: repeated setups are ignored, a second start
 * keeps the first modules, start off the UI thread fails while unityStart succeeds, the log level
 * range, the language used for game level data, and how app-shelf locations come from JSON.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.AppTestBase;
import com.privotec.publishingsdk.rewardedads.unity.UnityRewardedAdsDelegate;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import junit.framework.AssertionFailedError;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** ServiceManager as a library caller sets it up and starts it. */
public class ServiceManagerTest extends AppTestBase {
    Activity act;
    ServiceManager sm;
    /**
     * Copy-on-write because the proxy's callbacks may arrive while the test thread reads the list.
     */
    List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        sm = ServiceManager.setup("google", "en", "landscape", act);
    }

    LocationMgrDelegate rec(String tag) {
        // Every interface call is recorded as the tag, the method name and, when there are
        // arguments, a space plus the first one.
        return (LocationMgrDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {LocationMgrDelegate.class},
                (p, m, a) -> calls.add(tag + m.getName() + (a == null ? "" : " " + a[0])));
    }

    @Test
    public void setupsAndStartOnce() throws Exception {
        // A second setup returns the existing instance unchanged, even with a different store,
        // language and a null activity.
        assertSame(sm, ServiceManager.setup("amazon", "fr", "portrait", null));
        assertSame(sm, ServiceManager.instance());
        Map<String, String> k1 = new HashMap<>(), k2 = new HashMap<>();
        // Only the first setupRewardedAds fills its map with store and appVersion; the second
        // leaves its map empty, which shows that the repeat was ignored.
        sm.setupRewardedAds(new UnityRewardedAdsDelegate(), k1);
        sm.setupRewardedAds(new UnityRewardedAdsDelegate(), k2);
        assertEquals("google", k1.get("store"));
        assertEquals("1.0", k1.get("appVersion"));
        assertTrue(k2.isEmpty());
        // Likewise only the first location delegate is kept: after the resume, only tag "1 " is
        // heard.
        sm.setupLocationMgrService(null, null, rec("1 "));
        sm.setupLocationMgrService(null, null, rec("2 "));
        // No splash has been set up here, and addSplashImage fails with an AssertionFailedError.
        assertThrows(AssertionFailedError.class, () -> sm.addSplashImage("a.png", 1));
        assertTrue(sm.start());
        LocationMgr lm = sm.getLocationMgr();
        // A second start returns true without rebuilding modules; the location manager is the same
        // object.
        assertTrue(sm.start());
        assertSame(lm, sm.getLocationMgr());
        sm.getAppLifeCycleMgr().onResume();
        idleUntil(() -> calls.size() > 0);
        // The short sleep after the first callback gives any late duplicate time to arrive before
        // the exact-list check.
        Thread.sleep(100);
        assertEquals(Arrays.asList("1 onConfigurationLoaded"), calls);
    }

    @Test
    public void moduleFailingMakesStartFalseOnce() throws Exception {
        sm.setupSplash(null);
        // start runs on a worker thread here; with setupSplash(null) it returns false and leaves
        // no splash, and a later start returns true but still has none.
        FutureTask<Boolean> f = new FutureTask<>(sm::start);
        new Thread(f).start();
        assertFalse(f.get());
        assertNull(sm.getSplash());
        assertTrue(sm.start());
        assertNull(sm.getSplash());
    }

    @Test
    public void unityStartRunsStartOnUiThread() throws Exception {
        sm.setupSplash(null);
        // unityStart is called off the main thread and its start completes on the UI thread;
        // idleUntil drives the main looper until the future is done, after which the splash
        // exists.
        FutureTask<Boolean> f = new FutureTask<>(sm::unityStart);
        new Thread(f).start();
        idleUntil(f::isDone);
        assertTrue(f.get());
        assertNotNull(sm.getSplash());
    }

    @Test
    public void logLevel() {
        // A level of 3 set before start ends up as 1 after start; after start, setting 3, 4 and
        // then -1 leaves 3, and 0 is accepted.
        sm.setLogLevel(3);
        sm.start();
        assertEquals(1, sm.getLogger().mLogLevel);
        for (int l : new int[] {3, 4, -1})
            sm.setLogLevel(l);
        assertEquals(3, sm.getLogger().mLogLevel);
        sm.setLogLevel(0);
        assertEquals(0, sm.getLogger().mLogLevel);
    }

    @Test
    public void languageReachesGameLevelData() throws Exception {
        // Writes l.json at the bundle root and in en/ and fr/, each file holding "x" plus its
        // folder, so a read shows which folder served it.
        File gld = new File(act.getCacheDir(), "ttpsdk/gld/1.0");
        for (String l : new String[] {"", "en/", "fr/"}) {
            new File(gld, l).mkdirs();
            Files.write(new File(gld, l + "l.json").toPath(), ("x" + l).getBytes());
        }
        sm.setupGameLevelData("rtc.example", "levels", 0);
        // A language set before start is not applied: the first read comes from en/, the language
        // given to setup, and setting fr after start switches reads to fr/.
        sm.setLanguage("fr");
        assertTrue(sm.start());
        assertEquals("xen/", sm.getGameLevelData().getDataFileContent("l.json"));
        sm.setLanguage("fr");
        assertEquals("xfr/", sm.getGameLevelData().getDataFileContent("l.json"));
    }

    @Test
    public void unityAppShelfLocationsFromJson() throws Exception {
        for (String json : new String[] {"{\"Shop\":\"7\",\"Bonus\":\"8\"}", "{\"Shop\":"}) {
            // Clearing the static instance lets setup build a fresh manager for each JSON case.
            ServiceManager.mServiceManager = null;
            calls.clear();
            sm = ServiceManager.setup("google", "en", "landscape", act);
            sm.setupLocationMgrService(null, null, rec(""));
            // Valid locations JSON yields one failed callback per key, while malformed JSON falls
            // back to a single MoreApps location; the second setup call is ignored, so Other never
            // appears.
            sm.setupUnityAppShelfService(null, null, json, null);
            sm.setupUnityAppShelfService(null, null, "{\"Other\":\"9\"}", null);
            assertTrue(sm.start());
            idleUntil(() -> calls.size() == (json.length() > 10 ? 2 : 1));
            Thread.sleep(100);
            // Sorted into a set because the callbacks for different locations may arrive in any
            // order.
            Set<String> got = new TreeSet<>(calls);
            assertEquals(json.length() > 10 ? "[onLocationFailed Bonus, onLocationFailed Shop]" : "[onLocationFailed MoreApps]", got.toString());
        }
    }
}
