/*
 * Writes a small bundle into the cache folder that game level data reads, starts ServiceManager
 * with it, and checks how file lookups follow the current language and how JSON files become maps.
 * put creates parent folders, so files in language subfolders can be written directly.
 */
package com.privotec.publishingsdk.gld;

import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.AppTestBase;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.GameLevelData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Game level data as a library caller sets it up: the runtime-config bundle, its language folders, the assets folder. */
public class GameLevelDataTest extends AppTestBase {
    File bundle;

    private void put(String name, String text) throws Exception {
        File f = new File(bundle, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    @Test
    public void bundleLanguageFolderAssetsAndMaps() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        bundle = new File(a.getCacheDir(), "ttpsdk/gld/1.0");
        put("t.txt", "plain");
        put("en/t.txt", "en");
        put("fr/t.txt", "fr");
        put("lvl.json", "{\"n\":1,\"o\":{\"s\":\"x\"},\"l\":[2,{\"k\":null}]}");
        ServiceManager sm = ServiceManager.setup("google", "en", "landscape", a);
        sm.setupGameLevelData("rtc.configserver.example", "splash", 5000);
        assertTrue(sm.start());
        GameLevelData g = sm.getGameLevelData();
        // A lookup tries the language folder first: en at start, fr after setLanguage, and the
        // bundle root for de, which has no folder.
        assertEquals("en", g.getDataFileContent("t.txt"));
        sm.setLanguage("fr");
        assertEquals("fr", g.getDataFileContent("t.txt"));
        sm.setLanguage("de");
        assertEquals("plain", g.getDataFileContent("t.txt"));
        // title.png was never written to the bundle, yet it is found and returned as text built
        // from its binary bytes.
        assertTrue(g.getDataFileContent("title.png").startsWith("\uFFFDPNG"));
        // A missing file yields null from both getDataFileContent and getData.
        assertNull(g.getDataFileContent("none.json"));
        assertNull(g.getData("none"));
        // getData takes the name without .json; numbers come back as Integer, objects as maps,
        // arrays as lists, and JSON null as a null map value.
        Map<String, Object> m = g.getData("lvl");
        assertEquals(1, m.get("n"));
        assertEquals(Collections.singletonMap("s", "x"), m.get("o"));
        assertEquals(Arrays.asList(2, Collections.singletonMap("k", null)), m.get("l"));
    }
}
