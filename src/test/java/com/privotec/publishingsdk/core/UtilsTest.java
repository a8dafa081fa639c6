/*
 * Checks three utilities: key-value storage on an activity, zip extraction kept inside a target
 * folder, and file helpers for folders, appended lines and CRCs. Files are written under the base
 * class's temporary folder, and zip builds an archive from alternating entry names and contents.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.AppTestBase;
import com.privotec.publishingsdk.core.utils.LocalStorage;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.ZipDecompress;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** LocalStorage, ZipDecompress, PublishingSDKFileUtils and the error codes. */
public class UtilsTest extends AppTestBase {
    PublishingSDKFileUtils fu = new PublishingSDKFileUtils();

    @Test
    public void localStorage() {
        LocalStorage ls = new LocalStorage(Robolectric.buildActivity(Activity.class).get());
        assertTrue(ls.setString("k", "v"));
        assertTrue(ls.setBoolean("b", true));
        assertEquals("v", ls.getString("k"));
        assertTrue(ls.getBoolean("b", false));
        assertTrue(ls.hasKey("k"));
        assertTrue(ls.delete("k"));
        assertFalse(ls.hasKey("k"));
        assertNull(ls.getString("k"));
    }

    @Test
    public void zipKeepsFilesAndFoldersInsideTheTarget() throws Exception {
        File root = tmp.newFolder("z");
        File z = new File(root, "a.zip");
        // The entries are a file in a subfolder, an empty folder entry "e/", an entry that climbs
        // out with ../, and a top-level file; the target out/in does not exist yet, so unzip has
        // to create it.
        Files.write(z.toPath(), zip("d/b.txt", "B", "e/", "", "../evil.txt", "E", "a.txt", "A"));
        String out = root + "/out/in";
        assertTrue(new ZipDecompress(z.getPath(), out).unzip());
        assertEquals("A", fu.getStringFromFile(out + "/a.txt"));
        assertEquals("B", fu.getStringFromFile(out + "/d/b.txt"));
        assertTrue(new File(out, "e").isDirectory());
        // The ../ entry would land in out/, one level above the target, and it must not be written
        // there.
        assertFalse(new File(root, "out/evil.txt").exists());
    }

    @Test
    public void fileUtils() throws Exception {
        String a = tmp.newFolder("f") + "/a", d = a + "/b";
        fu.makeDir(d);
        // appendLine adds a newline after each line: the file's CRC equals that of "one\ntwo\n"
        // and not "one\ntwo", while getStringFromFile returns the text without the final newline.
        fu.appendLine(d + "/l.txt", "one");
        fu.appendLine(d + "/l.txt", "two");
        assertEquals("one\ntwo", fu.getStringFromFile(d + "/l.txt"));
        assertEquals(fu.calcCRC("one\ntwo\n"), fu.calcFileCRC(d + "/l.txt"));
        assertNotEquals(fu.calcCRC("one\ntwo"), fu.calcFileCRC(d + "/l.txt"));
        // clearDir empties the folder but keeps it, while removeDir deletes the folder together
        // with its contents.
        fu.clearDir(a);
        assertEquals(0, new File(a).list().length);
        fu.makeDir(d);
        fu.removeDir(a);
        assertFalse(new File(a).exists());
    }
}
