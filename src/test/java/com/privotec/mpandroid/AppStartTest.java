/*
 * Starts MainActivity through startApp and checks what the start leaves behind: injected services,
 * landscape orientation, the publishing SDK's modules and analytics, a banner in the activity's
 * layout, and a later game-side handler message. The other tests then drive the activity's
 * lifecycle and callbacks (pause and resume, back, activity results) and the YouTube bridge. Their
 * effects are observed through log tags, a lifecycle delegate registered with the SDK,
 * GameNatives.calls and the layout's children. idleUntil is used wherever an effect arrives only
 * after the main looper has run.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.privotec.AppTestBase;
import com.privotec.GameNatives;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.YouTubeServiceBridge;
import com.privotec.mobile.services.di.DI;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The app's start as the host runs it, and what MainActivity routes afterwards. */
public class AppStartTest extends AppTestBase {

    /**
     * True when any log line under the tag contains the text; this is a substring match, so the
     * text need not be the whole message.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void startWiresServicesAndStartsTheSdk() throws Exception {
        MainActivity app = startApp().get();
        // The activity's fields must be the very instances the injectors hand out: the root
        // injector's ConfigurationService, and the AnalyticsService from an injector created for
        // this activity.
        assertSame(DI.getRootInjector().getInstance(ConfigurationService.class), app.configurationService);
        assertSame(app.analyticsService, DI.createInjector(app).getInstance(AnalyticsService.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
        // One ad SDK's start is visible only through its log tag, which must mention the app id
        // key.
        assertTrue(logged("Chartboost", "chartboost-app-id"));
        ServiceManager sm = ServiceManager.instance();
        assertNotNull(sm.getSplash());
        assertNotNull(sm.getAppShelfService());
        assertNotNull(sm.getLocationMgr());
        assertNotNull(sm.getRewardedAdsService());
        // An event logged through the SDK's analytics shows up under the app's analytics log tag,
        // which shows the two are wired together.
        sm.getAnalytics().logEvent("Sdk Event", null, false);
        assertTrue(logged("FlurryAgent", "Sdk Event"));
        View banner = null;
        // The banner is found by type anywhere among the layout's children, since its position in
        // the layout is not fixed by this test.
        for (int i = 0; i < app.getRelativeLayout().getChildCount(); i++) {
            if (app.getRelativeLayout().getChildAt(i) instanceof AdView) banner = app.getRelativeLayout().getChildAt(i);
        }
        assertNotNull(banner);
        // Handler message 18 is logged asynchronously after start, so the test idles until it
        // appears instead of asserting at once.
        idleUntil(() -> logged("Cocos2dxActivity", "handler message 18"));
    }

    @Test
    public void pauseAndResumeReachTheSdkLifecycle() throws Exception {
        ActivityController<MainActivity> app = startApp();
        // A copy-on-write list is used so that the delegate can add entries while idleUntil keeps
        // reading the size.
        List<String> seen = new CopyOnWriteArrayList<String>();
        ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
            public void onPaused() { seen.add("paused"); }
            public void onResume(AppLifeCycleResumeState state) { seen.add(state.name()); }
        });
        app.pause().resume();
        idleUntil(() -> seen.size() == 2);
        // Pause arrives first, and a plain pause and resume reports the resume state RESUME; the
        // activity is back in the foreground afterwards.
        assertEquals("[paused, RESUME]", seen.toString());
        assertTrue(app.get().isForeground());
    }

    @Test
    public void backWithNothingOpenTellsTheGameAndKeepsTheActivity() {
        MainActivity app = startApp().get();
        // With nothing open, back is passed to the game (recorded in GameNatives.calls) and the
        // activity does not finish.
        app.onBackPressed();
        assertTrue(GameNatives.calls.contains("backButtonPressed"));
        assertFalse(app.isFinishing());
    }

    @Test
    public void youTubeViewOpensInTheLayoutReloadsOnResumeAndCloses() {
        ActivityController<MainActivity> app = startApp();
        RelativeLayout layout = app.get().getRelativeLayout();
        YouTubeServiceBridge youTube = DI.getRootInjector().getInstance(YouTubeServiceBridge.class);
        youTube.openYouTubeUrl("https://www.youtube.com/embed/v1", 10, 20, 300, 200);
        // The web view is added as the layout's last child, placed by margins x and y and sized by
        // width and height: 10, 20 and 300 by 200 here.
        WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals("10 20 300 200", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
        assertEquals("https://www.youtube.com/embed/v1", shadowOf(web).getLastLoadedUrl());
        // One pause and resume cycle reloads the open web view exactly once; closing it then
        // removes it from the layout.
        app.pause().resume();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        youTube.closeYouTubeUrl();
        assertEquals(-1, layout.indexOfChild(web));
    }

    @Test
    public void webViewResultGoesToTheWebViewService() {
        MainActivity app = startApp().get();
        // The web view request code alone routes the result to the web view service, so result
        // code 0 and null data are enough.
        app.onActivityResult(MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE, 0, null);
        assertTrue(logged("WebViewService", "web view closed"));
    }
}
