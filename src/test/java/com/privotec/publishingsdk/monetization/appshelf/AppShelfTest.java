/*
 * Serves an app-shelf configuration and a zipped skin from the base class's local server, then
 * starts MainActivity and waits for the game to hear that MoreApps loaded. show then displays that
 * location and takes the WebView added to the window's decor view. The tests feed links to that
 * view's WebViewClient to check closing, app launching, sound, the start animation and the back
 * key. Results are observed through GameNatives.calls, the Rec analytics delegate, log tags and
 * Cocos2dxActivity's state. The last test builds AppShelfServiceImpl directly with two domains and
 * three locations to check each location's load result and error.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.AppTestBase;
import com.privotec.GameNatives;
import com.privotec.publishingsdk.core.AnalyticsDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.AppShelfService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The app shelf as MainActivity sets it up: loading, showing, its privotec:// links and the back key. */
public class AppShelfTest extends AppTestBase {
    /** Analytics events as "name {params}". */
    public static class Rec implements AnalyticsDelegate {
        /**
         * Copy-on-write so the list can be read by assertions while events are still being added.
         */
        public final List<String> ev = new CopyOnWriteArrayList<String>();
        public void init(String k) {}
        /**
         * Params are copied into a TreeMap, so keys print in sorted order and the asserted strings
         * stay stable; null params add nothing after the name.
         */
        public void logEvent(String e, Map<String, String> p, boolean t) { ev.add(e + (p == null ? "" : " " + new TreeMap<>(p))); }
        /**
         * End events are recorded as "end" plus the name, and their params are dropped.
         */
        public void endLogEvent(String e, Map<String, String> p) { ev.add("end " + e); }
        public void endSession() {}
    }

    Activity app;
    Rec rec = new Rec();
    WebView web;
    WebViewClient client;

    private void serveShelf(String path) throws Exception {
        // The location's JSON is served at the path plus "1.json" and points at a skin zip that
        // holds only index.html.
        serve(path + "1.json", "{\"skinUrl\":\"/skin/s.zip\"}");
        serve("/skin/s.zip", zip("index.html", "<html/>"));
    }

    private AppShelfService show() throws Exception {
        serveShelf("/appshelf/google/com.privotec.mpandroid/");
        app = startApp().get();
        awaitGame("onLocationLoaded MoreApps");
        ServiceManager sm = ServiceManager.instance();
        // The delegate is registered after start, so only events from showing onward are recorded.
        sm.initializeAnalyticsWithDelegate(rec);
        sm.getLocationMgr().show("MoreApps");
        ViewGroup d = (ViewGroup) app.getWindow().getDecorView();
        // The shelf's WebView is taken to be the last child of the decor view.
        web = (WebView) d.getChildAt(d.getChildCount() - 1);
        client = shadowOf(web).getWebViewClient();
        return sm.getAppShelfService();
    }

    private boolean link(String url) {
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void showsIndexAndClosesByLink() throws Exception {
        AppShelfService s = show();
        String dir = app.getCacheDir() + "/ttpsdk/appshelf/MoreApps";
        DisplayMetrics m = new DisplayMetrics();
        app.getWindowManager().getDefaultDisplay().getMetrics(m);
        // The index is loaded from the unpacked skin in the cache with the screen size in dp as
        // query parameters; for example, 480 by 800 px at density 1.5 gives width=320&height=533,
        // since the cast truncates 533.3.
        assertEquals("file://" + dir + "/index.html?width=" + (int) (m.widthPixels / m.density) + "&height="
                + (int) (m.heightPixels / m.density) + "&psdk_version=1.4", shadowOf(web).getLastLoadedUrl());
        assertEquals("{\"skinUrl\":\"/skin/s.zip\"}", s.getHouseAdsConfiguration());
        // Only once the page has finished loading is the shelf reported to the game as shown.
        client.onPageFinished(web, "");
        assertTrue(GameNatives.calls.contains("onAppShelfShown MoreApps"));
        // Plain http links are left to the WebView and return false; the custom-scheme links are
        // handled and return true.
        assertFalse(link("http://x"));
        // close=1 detaches the WebView, records that back did not close it, leaves Cocos2dx state
        // at 1, tells the game, and logs Scroll from the scroll parameter with skin type null.
        assertTrue(link("privotec://appshelf?close=1&scroll=2"));
        assertNull(web.getParent());
        assertFalse(s.isClosedByBackButton());
        assertEquals(1, Cocos2dxActivity.getState());
        assertTrue(GameNatives.calls.contains("onAppShelfClose MoreApps"));
        assertTrue(rec.ev.contains("AppShelf Closed {App Shelf Skin Type=null, Scroll=2}"));
    }

    @Test
    public void appLinkLaunchesTheApp() throws Exception {
        show();
        // No app is registered for com.other here, so the link is opened and the shelf closes;
        // events show usage timing ended, then open-app with only App Name filled, then the close
        // with Scroll null.
        assertTrue(link("privotec://appshelf?id=com.other&link=http://x&appName=Other"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("http://x", i.getDataString());
        assertEquals(Arrays.asList("Application Shelf Usage / Duration", "end Application Shelf Usage / Duration",
                "Application Shelf - Open App {App Name=Other, App Number=null, App Shelf Skin Type=null, Promo Box Type=null, Total Apps Count=null}",
                "AppShelf Closed {App Shelf Skin Type=null, Scroll=null}"), rec.ev);
        assertTrue(GameNatives.calls.contains("onAppShelfClose MoreApps"));
    }

    @Test
    public void soundAnimationAndBackKey() throws Exception {
        AppShelfService s = show();
        // The sound file is resolved inside the unpacked skin folder, as the first log line under
        // the sound helper's tag shows.
        link("privotec://playSound?soundFile=s.mp3");
        link("privotec://startAnimationEnded");
        assertTrue(GameNatives.calls.contains("onAppshelfStartAnimationEnded"));
        String dir = app.getCacheDir() + "/ttpsdk/appshelf/MoreApps";
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxHelper").get(0).msg.contains(dir + "/s.mp3"));
        // The key listener is read through reflection from the view's listener info, because View
        // has no public getter for it.
        View.OnKeyListener k = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        // Back is consumed: the shelf counts as closed by back, state goes to 0, the game hears
        // back, and the close event logs skin type and scroll as unknown instead of null.
        assertTrue(k.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(s.isClosedByBackButton());
        assertEquals(0, Cocos2dxActivity.getState());
        assertTrue(GameNatives.calls.contains("backButtonPressed"));
        assertTrue(rec.ev.contains("AppShelf Closed {App Shelf Skin Type=unknown, Scroll=unknown}"));
    }

    @Test
    public void fallbackDomainAndFailures() throws Exception {
        serveShelf("/appshelf/google/com.privotec.mpandroid/");
        // Location 2's JSON has no skinUrl, and nothing is served for location 3.
        serve("/appshelf/google/com.privotec.mpandroid/2.json", "{\"other\":1}");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager.setup("google", "en", "landscape", a).start();
        Map<String, String> got = new ConcurrentHashMap<String, String>();
        // Built directly with two domain strings and a location delegate that stores each
        // location's outcome by name, either "ok" or the error's name; the last argument is null.
        AppShelfServiceImpl s = new AppShelfServiceImpl(new AppLifeCycleMgr(), "google", "appshelf.configserver.example",
                "127.0.0.1:1", "en", "landscape", new PublishingSDKAppInfo(a), new LocationInternalDelegate() {
                    public void onLocationLoaded(String l, Object c) { got.put(l, "ok"); }
                    public void onLocationFailed(String l, PublishingSDKErrors e, Object c) { got.put(l, e.name()); }
                    public void onShown(String l, Object c) {}
                    public void onClosed(String l, Object c) {}
                }, null);
        Map<String, String> locs = new HashMap<String, String>();
        locs.put("A", "1");
        locs.put("B", "2");
        locs.put("C", "3");
        // Before initLocations no location is known, so show fails and the last error reports the
        // location as not read.
        assertFalse(s.show("A"));
        assertEquals(PublishingSDKErrors.PSDK_APPSHELF_LOCATION_IS_NOT_READ_ERROR, s.getPSDKLastError());
        s.initLocations(locs);
        // Each location reports once, so waiting for three entries waits for every load to finish.
        idleUntil(() -> got.size() == 3);
        assertEquals("ok", got.get("A"));
        // B's JSON lacks skinUrl, so it fails with the mandatory-configuration error, while C,
        // which has nothing served, fails to get its configuration.
        assertEquals("PSDK_APPSHELF_MANDATORY_CONFIGURATION_MISSING_ERROR", got.get("B"));
        assertEquals("PSDK_APPSHELF_FAILED_TO_GET_CONFIGURATION_URLS_FROM_SERVER_ERROR", got.get("C"));
        // Readiness follows the load result: A loaded and is ready, while C failed and is not.
        assertTrue(s.isLocationReady("A"));
        assertFalse(s.isLocationReady("C"));
    }
}
