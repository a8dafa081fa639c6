/*
 * Tests the runtime config download: the SDK fetches a gld.json for this store, app and version,
 * downloads the bundle zip it names, and unpacks it under ttpsdk/gld/1.0 in the cache folder.
 * setUp wires analytics and splash delegates through dynamic proxies, so each "runtimeconfig"
 * analytics event adds its "end state" to states and each splash call adds the config status to
 * splash. Files come from the shared server unless gated() swaps in one that stalls a chosen file
 * halfway until gate opens. start() sets up and starts the SDK, and go() pauses and resumes the
 * lifecycle manager to begin a run.
 */
package com.privotec;

import static com.privotec.publishingsdk.core.PublishingSDKErrors.*;
import static com.privotec.publishingsdk.services.RuntimeConfigStatus.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.publishingsdk.core.*;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The runtime config as a library caller runs it: setupRuntimeConfig, start, then resumes. */
public class RuntimeConfigTest extends AppTestBase {
    /**
     * GLD is the config path requested for this app on the google store at version 1.0; V2 names
     * version 2 and the bundle at /b.zip.
     */
    static final String GLD = "/rtc/config/google/com.privotec.mpandroid/1.0/gld.json", V2 = "{\"gldVersion\":\"2\",\"gldBundleLocation\":\"/b.zip\"}";
    ServiceManager sm;
    RuntimeConfig rc;
    File cache;
    List<Object> states = new CopyOnWriteArrayList<>(), splash = new CopyOnWriteArrayList<>();
    CountDownLatch gate = new CountDownLatch(1);
    HttpServer hs;

    @Before
    public void setUp() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        cache = act.getCacheDir();
        sm = ServiceManager.setup("google", "en", "landscape", act);
        // Only events whose first argument is "runtimeconfig" are kept; the second argument is a
        // map whose "end state" the tests compare, e.g. "Success", "Failed", "UpToDate" or
        // "Abort".
        sm.initializeAnalyticsWithDelegate(proxy(AnalyticsDelegate.class, a -> {
            if ("runtimeconfig".equals(a[0]))
                states.add(((Map<?, ?>) a[1]).get("end state"));
        }));
        // Any StartupDelegate call records the config status at that moment, so "[Done]" or
        // "[Aborted]" shows what the splash was woken by.
        sm.setupSplash(proxy(StartupDelegate.class, a -> splash.add(rc.getStatus())));
        serve(GLD, V2);
        // Random text hardly compresses, so the zip stays near 18000 bytes (500 UUIDs of 36
        // characters) and a half-sent bundle is a real partial download.
        serve("/b.zip", zip("d/a.txt", "A", "p.txt", UUID.randomUUID().toString().repeat(500)));
    }

    @After
    public void tearDown() {
        // Opens the gate so a handler blocked mid-file can finish before the server stops.
        gate.countDown();
        if (hs != null)
            hs.stop(0);
    }

    <T> T proxy(Class<T> c, java.util.function.Consumer<Object[]> f) {
        // Every interface call passes its arguments to f; a call without arguments gets a
        // one-element null array so f can still read a[0].
        return c.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {c}, (p, m, a) -> {
            f.accept(a == null ? new Object[1] : a);
            return null;
        }));
    }

    /** Serves serverDir itself, sending only half of the path ending with blocked until the gate opens. */
    void gated(String blocked) throws Exception {
        hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hs.createContext("/", ex -> {
            // Serves files from serverDir by request path and answers 404 for anything missing.
            File f = new File(serverDir, ex.getRequestURI().getPath());
            if (!f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            byte[] b = Files.readAllBytes(f.toPath());
            // Content-Length is the full size, but only the first half is written and flushed for
            // the blocked file, e.g. 9000 of 18000 bytes, so the client sees partial progress
            // until the gate opens.
            int h = f.getPath().endsWith(blocked) ? b.length / 2 : b.length;
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b, 0, h);
                o.flush();
                if (h < b.length)
                    gate.await();
                o.write(b, h, b.length - h);
            } catch (InterruptedException e) {
            }
        });
        hs.setExecutor(Executors.newCachedThreadPool());
        hs.start();
        // Routes the SDK's HTTP through this server instead of the shared one.
        System.setProperty("http.proxyPort", "" + hs.getAddress().getPort());
    }

    void start(long timeout) {
        // The timeout is 0 in most tests and 300 in the timeout test; runtime config must be set
        // up before start().
        sm.setupRuntimeConfig("rtc.example", timeout);
        assertTrue(sm.start());
        rc = sm.getRuntimeConfig();
        sm.getAppLifeCycleMgr().setConfigParams(-1, -1);
        // Right after start nothing has run yet: status Initialized and percentage -1.
        assertEquals(Initialized, rc.getStatus());
        assertEquals(-1, rc.getDownloadPercentage());
    }

    void go() {
        sm.getAppLifeCycleMgr().onPaused();
        sm.getAppLifeCycleMgr().onResume();
    }

    /**
     * Remembers how many end states exist, runs one cycle, and returns the first new end state.
     */
    Object run() throws Exception {
        int n = states.size();
        go();
        idleUntil(() -> states.size() > n);
        return states.get(n);
    }

    String file(String path) throws Exception {
        File f = new File(cache, "ttpsdk/" + path);
        // Returns null when the file is absent, so tests can check that a file was removed or
        // never written.
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
    }

    @Test
    public void newerBundleInstalledWhileSplashWaitsThenUpToDate() throws Exception {
        gated("b.zip");
        start(0);
        // With the bundle half sent, the status is Downloading with a percentage strictly between
        // 0 and 100, and with timeout 0 the splash hears nothing while the download is pending.
        go();
        idleUntil(() -> rc.getDownloadPercentage() > 0);
        assertEquals(Downloading, rc.getStatus());
        assertTrue(rc.getDownloadPercentage() < 100);
        Thread.sleep(100);
        assertTrue(splash.isEmpty());
        gate.countDown();
        idleUntil(() -> splash.size() > 0);
        assertEquals("[Done]", splash.toString());
        assertEquals("[Success]", states.toString());
        assertEquals(-1, rc.getDownloadPercentage());
        // version.txt holds the installed gld version.
        assertEquals("2", file("gld/1.0/version.txt"));
        assertEquals("A", file("gld/1.0/d/a.txt"));
        // relativeToAbsolute maps a path inside the bundle to the installed file; the bundle's own
        // name is not such a path and gives null.
        assertEquals(rc.relativeToAbsolute("d/a.txt"), new File(cache, "ttpsdk/gld/1.0/d/a.txt").getPath());
        assertNull(rc.relativeToAbsolute("b.zip"));
        // Deleting an installed file and running again reports UpToDate, since the server still
        // offers version 2, and the deleted path now maps to null.
        new File(cache, "ttpsdk/gld/1.0/d/a.txt").delete();
        assertEquals("UpToDate", run());
        assertEquals(Done, rc.getStatus());
        assertNull(rc.relativeToAbsolute("d/a.txt"));
    }

    @Test
    public void errors() throws Exception {
        start(0);
        serve("/bad.zip", "not a zip");
        // Pairs of gld.json content and expected error: null deletes the file so the config
        // download fails, then unparseable text, each of the two keys missing, a bundle that is
        // not served, and a bundle that is not a zip.
        Object[] cases = {null, PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_GLD_CONFIG_FILE_ERROR, "nope", PSDK_RUNTIME_CONFIG_FAILED_TO_PARSE_GLD_CONFIG_FILE_ERROR,
                "{\"gldVersion\":\"2\"}", PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR,
                "{\"gldBundleLocation\":\"/b.zip\"}", PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR,
                V2.replace("b.zip", "none.zip"), PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_BUNDLE_ERROR,
                V2.replace("b.zip", "bad.zip"), PSDK_RUNTIME_CONFIG_FAILED_TO_UNZIP_BUNDLE_ERROR};
        for (int i = 0; i < cases.length; i += 2) {
            new File(serverDir, GLD).delete();
            if (cases[i] != null)
                serve(GLD, (String) cases[i]);
            // Each case ends the run as "Failed", leaves status Error, and records its own error
            // code.
            assertEquals("Failed", run());
            assertEquals(Error, rc.getStatus());
            assertEquals(cases[i + 1], rc.getPSDKLastError());
        }
        // No version is installed after any of the failures.
        assertNull(file("gld/1.0/version.txt"));
    }

    @Test
    public void serverAnswerBeforeGldJsonAndStaleTmpRemoved() throws Exception {
        // A config at the rtc/latest path names version 3 with b3.zip; installing 3 rather than
        // gld.json's 2 shows this answer is used first.
        serve("/rtc/latest/google/com.privotec.mpandroid/1.0.json", V2.replace("2", "3").replace("b.zip", "b3.zip"));
        serve("/b3.zip", zip("three.txt", "3"));
        // Leaves an earlier tmp folder holding abort.txt and stale.txt; after the run stale.txt is
        // not reachable as an installed file.
        File tmp = new File(cache, "ttpsdk/gld_tmp/1.0");
        tmp.mkdirs();
        Files.write(new File(tmp, "abort.txt").toPath(), "1".getBytes());
        Files.write(new File(tmp, "stale.txt").toPath(), "x".getBytes());
        start(0);
        assertEquals("Success", run());
        assertEquals("3", file("gld/1.0/version.txt"));
        assertNotNull(rc.relativeToAbsolute("three.txt"));
        assertNull(rc.relativeToAbsolute("stale.txt"));
        assertNull(rc.relativeToAbsolute("d/a.txt"));
    }

    @Test
    public void timeoutAbortsWakesSplashAndNextRunFinishes() throws Exception {
        // The config download stalls halfway, so the 300 timeout wakes the splash with Aborted
        // while the download is still waiting.
        gated("gld.json");
        start(300);
        go();
        idleUntil(() -> splash.size() > 0);
        assertEquals("[Aborted]", splash.toString());
        // Once released, the run ends as "Abort": version "2" is recorded in gld_tmp/1.0/abort.txt
        // and nothing is installed yet.
        gate.countDown();
        idleUntil(() -> states.size() > 0);
        assertEquals("[Abort]", states.toString());
        assertEquals("2", file("gld_tmp/1.0/abort.txt"));
        assertNull(rc.relativeToAbsolute("d/a.txt"));
        // The next run succeeds, installs the bundle and removes abort.txt.
        assertEquals("Success", run());
        assertEquals(Done, rc.getStatus());
        assertEquals("2", file("gld/1.0/version.txt"));
        assertEquals("A", file("gld/1.0/d/a.txt"));
        assertNull(file("gld_tmp/1.0/abort.txt"));
    }
}
