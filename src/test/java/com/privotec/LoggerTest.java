/*
 * Tests the SDK logger through a ServiceManager started on a plain Activity. Log lines go to
 * ttpsdk/PSDK.log in the cache folder and are sent as one JSON batch when the lifecycle manager is
 * paused. setUp registers a delegate whose onPaused releases the paused semaphore; the tests wait
 * on it after pausing before reading what was uploaded. The shared server records POST bodies.
 * answer() swaps in a local HttpServer with a chosen status, reached through the http.proxyPort
 * property, which can hold its reply on the hold latch.
 */
package com.privotec;

import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.publishingsdk.core.*;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The SDK logger as ServiceManager starts it: lines buffered in its own folder in logged order, uploaded on pause. */
public class LoggerTest extends AppTestBase {
    PublishingSDKAppLogger log;
    AppLifeCycleMgr lc;
    File file;
    /**
     * Starts with no permits and gains one per onPaused delivered to the delegate.
     */
    Semaphore paused = new Semaphore(0);
    /**
     * hold starts open (count 0), so answer() replies at once unless a test installs a count-1
     * latch; posted opens when the first request arrives.
     */
    CountDownLatch hold = new CountDownLatch(0), posted = new CountDownLatch(1);
    HttpServer hs;

    @Before
    public void setUp() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        file = new File(act.getCacheDir(), "ttpsdk/PSDK.log");
        ServiceManager sm = ServiceManager.setup("google", "en", "landscape", act);
        sm.start();
        // Level 2 keeps lines logged at priority 1 (Error) and 2 (Warning); the level-3 "i" line
        // in the first test is never written.
        sm.setLogLevel(2);
        log = sm.getLogger();
        lc = sm.getAppLifeCycleMgr();
        lc.register(new AppLifeCycleDelegate() {
            public void onPaused() {
                paused.release();
            }

            public void onResume(AppLifeCycleResumeState s) {
            }
        });
    }

    @After
    public void tearDown() {
        // Opens hold so a handler thread still waiting can reply before the server stops.
        hold.countDown();
        if (hs != null)
            hs.stop(0);
    }

    void answer(int code) throws Exception {
        // Port 0 takes any free loopback port; its real number is read back for the proxy
        // property.
        hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hs.createContext("/", ex -> {
            // The request body is read in full before the handler counts down posted and replies.
            ex.getRequestBody().readAllBytes();
            posted.countDown();
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
            ex.sendResponseHeaders(code, -1);
            ex.close();
        });
        hs.setExecutor(Executors.newCachedThreadPool());
        hs.start();
        // Routes the logger's HTTP through this server; tests set the property back to
        // server.getPort() to return to the recording server.
        System.setProperty("http.proxyPort", "" + hs.getAddress().getPort());
    }

    void pause() throws Exception {
        lc.onPaused();
        assertTrue(paused.tryAcquire(10, TimeUnit.SECONDS));
    }

    /**
     * Logs at priority 1 and waits until the line and its ";" terminator are in the file, so the
     * line is surely written before the next step.
     */
    void logged(String msg) throws Exception {
        log.log(msg, 1);
        idleUntil(() -> text().contains(msg + ";"));
    }

    String text() {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            // A missing file reads as empty, as after an upload deletes it.
            return "";
        }
    }

    String messages() throws Exception {
        // The first recorded POST holds a "log" array; each entry gives message then priority,
        // e.g. "eError nError ".
        JSONArray a = new JSONObject(server.getPostBodies().get(0)).getJSONArray("log");
        String s = "";
        for (int i = 0; i < a.length(); i++)
            s += a.getJSONObject(i).getString("message") + a.getJSONObject(i).getString("priority") + " ";
        return s;
    }

    @Test
    public void linesUpToLevelUploadedInLoggedOrderAsOneBatchOnPause() throws Exception {
        String expected = "";
        log.log("i", 3);
        for (int i = 0; i < 30; i++) {
            // i % 2 + 1 alternates priority 1 and 2, so m0 is Error, m1 Warning, and so on.
            log.log("m" + i, i % 2 + 1);
            expected += "m" + i + (i % 2 == 0 ? "Error " : "Warning ");
        }
        idleUntil(() -> text().contains("m29;"));
        // 30 lines, not 31, because "i" is above the level.
        assertEquals(30, text().split("\n").length);
        pause();
        assertEquals(1, server.getPostBodies().size());
        assertEquals(expected, messages());
        JSONObject o = new JSONObject(server.getPostBodies().get(0));
        assertEquals("google com.privotec.mpandroid", o.getString("store") + " " + o.getString("bundleId"));
        // A successful upload deletes the log file.
        assertFalse(file.exists());
    }

    @Test
    public void failedUploadPutBackBeforeNewerLines() throws Exception {
        // The server holds a 500 reply while "n" is logged; once released, the failed "e" is put
        // back ahead of "n", so the next upload sends "eError nError ".
        hold = new CountDownLatch(1);
        answer(500);
        logged("e");
        lc.onPaused();
        assertTrue(posted.await(10, TimeUnit.SECONDS));
        logged("n");
        hold.countDown();
        assertTrue(paused.tryAcquire(10, TimeUnit.SECONDS));
        System.setProperty("http.proxyPort", "" + server.getPort());
        pause();
        assertEquals("eError nError ", messages());
    }

    @Test
    public void redirectStopsLogger() throws Exception {
        // After a 302 reply the logger stops: a later line and pause send nothing to the recording
        // server.
        answer(302);
        logged("e");
        pause();
        System.setProperty("http.proxyPort", "" + server.getPort());
        log.log("x", 1);
        pause();
        assertTrue(server.getPostBodies().isEmpty());
    }

    @Test
    public void noLinesPastSizeCapUntilUploaded() throws Exception {
        // Fills the file with 500001 "x" lines (1000002 bytes); "a" is then not written, and the
        // 200 ms sleep gives it time to appear if it would.
        Files.write(file.toPath(), "x\n".repeat(500001).getBytes());
        log.log("a", 1);
        Thread.sleep(200);
        assertFalse(text().contains("a;"));
        // The pause uploads and clears the file, so "b" is then its only line.
        pause();
        logged("b");
        assertEquals(1, text().split("\n").length);
    }
}
