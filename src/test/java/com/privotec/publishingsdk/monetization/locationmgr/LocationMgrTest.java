/*
 * Tests the location manager's config loading, its typed getters and show. The first test serves a
 * server config, a default config, an app shelf entry and its skin zip, then starts the app and
 * waits for the game to hear "onLocationLoaded MoreApps". It then reads the getters and checks
 * that show puts a WebView on top of the window. The second test sets the manager up by hand with
 * a delegate that counts config loads, and walks it through the resume states that do and don't
 * reload.
 */
package com.privotec.publishingsdk.monetization.locationmgr;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privotec.AppTestBase;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The location manager: its configuration, typed getters and the app shelf behind show. */
public class LocationMgrTest extends AppTestBase {
    /**
     * Counts onConfigurationLoaded calls in the second test. JUnit makes a new instance for each
     * test, so it starts at 0.
     */
    int loads;

    @Test
    public void serverConfigAndShowReachTheGame() throws Exception {
        // The values probe parsing as the asserts below expect: "yes" is true, "0" and "No" are
        // false, and "some" is unparsable, so bool, int and float each fall back to the default
        // passed.
        serve("/locationmgr/config.json", "{\"s\":\"srv\",\"b\":\"yes\",\"z\":\"0\",\"i\":\"7\",\"f\":\"1.5\",\"n\":\"No\",\"w\":\"some\"}");
        serve("/locationmgr/default.json", "{\"s\":\"def\"}");
        // The shelf entry points at the skin zip served on the next line, which show loads into
        // its web view.
        serve("/appshelf/google/com.privotec.mpandroid/1.json", "{\"skinUrl\":\"/skin/s.zip\"}");
        serve("/skin/s.zip", zip("index.html", "<html/>"));
        Activity a = startApp().get();
        awaitGame("onLocationLoaded MoreApps");
        LocationMgrImpl lm = (LocationMgrImpl) ServiceManager.instance().getLocationMgr();
        // The config arrives asynchronously after the game callback, so the looper is run until a
        // served key is readable.
        idleUntil(() -> lm.getString("s") != null);
        assertEquals("srv", lm.getString("s", "d"));
        assertTrue(lm.getBool("b", false));
        assertFalse(lm.getBool("z", true));
        assertEquals(7, lm.getInt("i", 0));
        // A delta of 0 works because 1.5 is exact in binary.
        assertEquals(1.5f, lm.getFloat("f", 0), 0);
        assertFalse(lm.getBool("n", true));
        assertTrue(lm.getBool("w", true));
        assertEquals(4, lm.getInt("w", 4));
        assertEquals(4f, lm.getFloat("w", 4f), 0);
        lm.show("MoreApps");
        ViewGroup d = (ViewGroup) a.getWindow().getDecorView();
        // show adds its WebView last, so it is the topmost child of the decor view.
        assertTrue(d.getChildAt(d.getChildCount() - 1) instanceof WebView);
    }

    @Test
    public void defaultDomainElseNoneAndDefaultsBeforeLoad() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager sm = ServiceManager.setup("google", "en", "landscape", a);
        sm.setupLocationMgrService(null, null, new LocationMgrDelegate() {
            public void onLocationLoaded(String l) {}
            public void onLocationFailed(String l, PublishingSDKErrors e) {}
            public void onShown(String l) {}
            public void onClosed(String l) {}
            public void onConfigurationLoaded() { loads++; }
        });
        // Nothing has been loaded before the first onResume, so each getter below returns the
        // fallback it is given.
        assertTrue(sm.start());
        LocationMgrImpl lm = (LocationMgrImpl) sm.getLocationMgr();
        assertTrue(lm.getBool("k", true));
        assertEquals(3, lm.getInt("k", 3));
        assertEquals(2f, lm.getFloat("k", 2f), 0);
        assertEquals("d", lm.getString("k", "d"));
        // NEW_SESSION loads even with nothing served: loads becomes 1, yet the key stays null.
        lm.onResume(AppLifeCycleResumeState.NEW_SESSION);
        assertEquals(1, loads);
        assertNull(lm.getString("k"));
        serve("/locationmgr/default.json", "{\"k\":\"def\"}");
        // RESUME does not reload, so the default config just served is not seen yet.
        lm.onResume(AppLifeCycleResumeState.RESUME);
        assertNull(lm.getString("k"));
        lm.onResume(AppLifeCycleResumeState.NEW_SESSION);
        assertEquals("def", lm.getString("k"));
        serve("/locationmgr/config.json", "{\"k\":\"srv\"}");
        // RESTART_APP reloads, and config.json wins over default.json, which is still served.
        lm.onResume(AppLifeCycleResumeState.RESTART_APP);
        assertEquals("srv", lm.getString("k"));
    }
}
