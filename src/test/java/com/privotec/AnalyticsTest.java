/*
 * Exercises AnalyticsService, taken from the app's injector, against the recorded Flurry calls
 * (tag FlurryAgent) and Google Analytics calls (tag GAV2). Tests either run MainActivity, which
 * opens a Flurry session and logs device facts itself, or call start directly. With true, start
 * leads to Flurry entries; with false, it leads to GAV2 entries. Assertions cover how parameters
 * become maps or separate events, the ten-parameter cap, timed events, page views, session bounds
 * and the idiom chosen from screen size.
 */
package com.privotec;

import static org.junit.Assert.*;

import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Analytics: back ends, parameters and their cap, timed events, views, start/stop, COPPA, device idiom, PSDK bridge. */
public class AnalyticsTest extends AppTestBase {
    AnalyticsService a;

    @Before
    public void setUp() {
        // Taken from the injector created for this test's application.
        a = DI.createInjector(RuntimeEnvironment.getApplication()).getInstance(AnalyticsService.class);
    }

    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void appStartsFlurryAndBridgesPsdkEvents() {
        // Logged before any session exists; the final assertion shows it never reaches Flurry.
        a.logEvent("early", false);
        ActivityController<MainActivity> app = startApp();
        List<String> f = log("FlurryAgent");
        // The session opens with the configured key, and Device Info is the very next Flurry
        // entry.
        assertEquals("onStartSession flurry-api-key", f.get(0));
        assertTrue(f.get(1), f.get(1).startsWith("logEvent Device Info {"));
        assertTrue(f.contains("logEvent COPPA Status {Child Directed Treatment=yes} timed=false"));
        // Events sent through the PSDK Analytics facade are bridged to Flurry with their params
        // and timed flag, then ended as a timed event.
        Analytics psdk = ServiceManager.instance().getAnalytics();
        psdk.logEvent("psdk", Collections.singletonMap("k", "v"), true);
        psdk.endLogEvent("psdk", null);
        // Pausing and stopping the activity ends the session, so onEndSession is the last entry.
        app.pause().stop();
        a.logEvent("late", false);
        f = log("FlurryAgent");
        assertEquals(Arrays.asList("logEvent psdk {k=v} timed=true", "endTimedEvent psdk", "onEndSession"), f.subList(f.size() - 3, f.size()));
        // Neither the event before start nor the one after stop appears, so events outside a
        // session are dropped.
        assertFalse(f.toString(), f.toString().contains("early") || f.toString().contains("late"));
    }

    @Test
    public void flurryParamsCapTimedAndView() {
        a.start("key", true);
        a.logEventWithParam("one", "a", "1", false);
        a.logEventWithParam2("two", "a", "1", "b", "2", false);
        a.logEventWithParam3("three", "a", "1", "b", "2", "c", "3", false);
        // Keys and values pair by index and stop at the shorter list: keys [a, b] with values [1]
        // give {a=1}.
        a.logEventWithParamsDict("list", Arrays.asList("a", "b"), Arrays.asList("1"), false);
        // Twelve keys and eleven values make eleven pairs, and the map is then capped at ten,
        // leaving a..j with 0..9.
        a.logEventWithParams("cap", "a,b,c,d,e,f,g,h,i,j,k,l", "0,1,2,3,4,5,6,7,8,9,10", false);
        a.logEvent("t", true);
        a.endTimedEvent("t");
        // On Flurry a view is logged as a bare onPageView, without its name.
        a.sendView("menu");
        assertEquals(Arrays.asList("onStartSession key", "logEvent one {a=1} timed=false", "logEvent two {a=1, b=2} timed=false",
                "logEvent three {a=1, b=2, c=3} timed=false", "logEvent list {a=1} timed=false",
                "logEvent cap {a=0, b=1, c=2, d=3, e=4, f=5, g=6, h=7, i=8, j=9} timed=false",
                "logEvent t timed=true", "endTimedEvent t", "onPageView"), log("FlurryAgent"));
    }

    @Test
    public void googleSendsEventPerParamTimingAndView() {
        a.start("ga-key", false);
        a.logEvent("e", true);
        a.logEventWithParam2("p", "a", "1", "b", "2", false);
        // p was not logged as timed, so ending it sends nothing; only e yields a sendTiming entry.
        a.endTimedEvent("p");
        a.endTimedEvent("e");
        a.sendView("menu");
        // stop closes the tracker, and the sendView after it is not logged.
        a.stop();
        a.sendView("late");
        List<String> g = log("GAV2");
        assertEquals(Arrays.asList("getTracker ga-key", "ga-key: sendEvent e / e / null / null",
                "ga-key: sendEvent p / a / 1 / null", "ga-key: sendEvent p / b / 2 / null"), g.subList(0, 4));
        // The duration is whatever time elapsed, hence the regex.
        assertTrue(g.get(4), g.get(4).matches("ga-key: sendTiming e \\d+ ms / e / null"));
        assertEquals(Arrays.asList("ga-key: sendView menu", "closeTracker ga-key"), g.subList(5, g.size()));
    }

    @Test
    public void deviceIdiomByScreenInches() {
        // Screen sizes in dp at the default 160 dpi; for example, w600dp-h960dp is 3.75 by 6
        // inches, about 7.1 inches diagonal, and is expected to be reported as Mini Tablet.
        String[][] cases = {{"w320dp-h470dp", "Phone"}, {"w600dp-h960dp", "Mini Tablet"}, {"w800dp-h1280dp", "Tablet"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // Creating the activity is enough to log Device Info; the last FlurryAgent entry is
            // read because the log grows across loop passes.
            Robolectric.buildActivity(MainActivity.class).create();
            List<String> f = log("FlurryAgent");
            String e = f.get(f.size() - 1);
            // [,}] anchors the end of the idiom value, so a longer value with the same start fails
            // to match.
            assertTrue(e, e.matches("logEvent Device Info .*Idiom=" + c[1] + "[,}].*"));
        }
    }
}
