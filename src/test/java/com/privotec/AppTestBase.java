/*
 * Base for every Robolectric test here. Before each test it clears the recorded native calls, the
 * ServiceManager singleton and the static Play Games server state. It then starts a StubServer on
 * a new temporary folder, points the JVM HTTP proxy at that server, and stops the server after the
 * test. Subclasses place files with serve, build archives with zip, and wait with idleUntil or
 * awaitGame for work posted to the main looper.
 */
package com.privotec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.PlayGamesServer;
import com.privotec.mpandroid.MainActivity;
import com.privotec.publishingsdk.core.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * What every test shares: the server stand-in on its own folder with the JVM proxy pointing at it,
 * the game's native side recorded, and the SDK's process-wide state cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameNatives.PSDK.class, GameNatives.ActionUtils.class, GameNatives.Google.class, GameNatives.Notification.class})
public abstract class AppTestBase {
    // JUnit deletes this folder after each test, and the served files go with it.
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected StubServer server;
    protected File serverDir;

    // Overridable so a subclass can pick its own folder; TemporaryFolder.newFolder throws if the
    // same name is created twice in one test.
    protected File serverFolder() throws IOException {
        return tmp.newFolder("server");
    }

    @Before
    public void startHost() throws Exception {
        GameNatives.calls.clear();
        // The static singleton field is nulled by reflection, so ServiceManager.setup or the app
        // builds a new instance in each test.
        Field sm = ServiceManager.class.getDeclaredField("mServiceManager");
        sm.setAccessible(true);
        sm.set(null, null);
        // The Play Games server state is static, so sign-in is set to null, the error code to 0,
        // and scores and achievements are emptied.
        PlayGamesServer.signIn(null);
        PlayGamesServer.setServiceError(0);
        PlayGamesServer.SCORES.clear();
        PlayGamesServer.ACHIEVEMENTS.clear();
        serverDir = serverFolder();
        // Port 0 is passed, and the port actually bound is read back with getPort once the server
        // has started.
        server = new StubServer(serverDir, 0);
        server.start();
        // With these JVM properties, plain-http requests made through HttpURLConnection go to the
        // local server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected void serve(String path, byte[] content) throws IOException {
        File file = new File(serverDir, path);
        // Creates the intermediate folders, so nested paths such as a/b/c.json can be served.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    protected void serve(String path, String content) throws IOException {
        serve(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** A zip of name/content pairs. */
    protected static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // entries alternates names and contents, so an odd count throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 15 seconds instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the messages queued on the main looper, where background work
            // delivers its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void awaitGame(String call) throws InterruptedException {
        // Matches the recorded call string exactly, e.g. "onSplashScreenDone" or
        // "achievementsDidClose true".
        idleUntil(() -> GameNatives.calls.contains(call));
    }

    /** MainActivity as the host starts it: created, started, resumed, shown and focused. */
    protected static ActivityController<MainActivity> startApp() {
        return Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().windowFocusChanged(true);
    }
}
