/*
 * Tests the SDK splash on a plain Activity: start() writes PNG files of given sizes, adds them as
 * splash images, starts the ServiceManager and resumes it, then waits until the first image is
 * drawn. width() reads the shown bitmap's width, which shows both the order of images and whether
 * the splash rotated them for landscape. The delegate records onConfigurationReady as "ready" and
 * onSplashScreenDone as "done", which comes only after appIsReady.
 */
package com.privotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The splash as a library caller runs it: images in turn, then the StartupDelegate told. */
public class SplashTest extends AppTestBase {
    List<String> calls = new CopyOnWriteArrayList<>();
    ViewGroup content;
    ServiceManager sm;

    /**
     * sizes are width, height pairs; each pair becomes one image.
     */
    void start(String orientation, int... sizes) throws Exception {
        start(orientation, new StartupDelegate() {
            public void onConfigurationReady() {
                calls.add("ready");
            }

            public void onSplashScreenDone() {
                calls.add("done");
            }
        }, sizes);
    }

    /** Splash images of the given sizes, after the images at the given paths. */
    void start(String orientation, StartupDelegate delegate, int[] sizes, String... paths) throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        content = act.findViewById(android.R.id.content);
        sm = ServiceManager.setup("google", "en", orientation, act);
        sm.setupSplash(delegate);
        // Given paths are added before the generated images, so unreadable ones come first.
        for (String path : paths) {
            sm.addSplashImage(path, 100);
        }
        for (int i = 0; i < sizes.length; i += 2) {
            // Writes a blank PNG of each size into the tmp folder and adds it with 100 as its
            // second argument.
            File f = tmp.newFile();
            ImageIO.write(new BufferedImage(sizes[i], sizes[i + 1], BufferedImage.TYPE_INT_RGB), "png", f);
            sm.addSplashImage(f.getPath(), 100);
        }
        assertTrue(sm.start());
        // Resuming starts the splash; start() returns only once the first image is on screen.
        sm.getAppLifeCycleMgr().onResume();
        idleUntil(() -> width() > 0);
    }

    /**
     * Width of the bitmap shown by the content's first child, or -1 while no such image is
     * present.
     */
    int width() {
        return content.getChildCount() > 0 && ((ImageView) content.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void imagesInOrderRotatedThenDoneAfterAppIsReady() throws Exception {
        // In landscape the 40x20 image shows as 20 wide and the 30x10 one as 10 wide, i.e. turned
        // a quarter.
        start("landscape", 40, 20, 30, 10);
        assertEquals(20, width());
        idleUntil(() -> width() == 10);
        // After the last image the splash stays on it, and only "ready" has been told until
        // appIsReady.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, width());
        assertEquals("[ready]", calls.toString());
        sm.getSplash().appIsReady();
        idleUntil(() -> calls.size() > 1);
        assertEquals("[ready, done]", calls.toString());
        // Once done, the splash view is removed from the content.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void portraitImageNotRotated() throws Exception {
        start("portrait", 40, 20);
        // Portrait keeps the 40x20 image at width 40.
        assertEquals(40, width());
    }

    @Test
    public void unreadableImagesSkippedAndNoDelegateRemovesWhenAppIsReady() throws Exception {
        // Makes Robolectric's BitmapFactory reject invalid data, so the empty file cannot be read.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A missing file and an empty file come before the one good 40x20 image, with no delegate.
        start("landscape", null, new int[] {40, 20}, new File(tmp.getRoot(), "missing.png").getPath(), tmp.newFile().getPath());
        // Both bad images are skipped, so the first image shown is the good one, still the only
        // child after 300 ms.
        assertEquals(20, width());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        // Without a delegate, appIsReady still removes the splash.
        sm.getSplash().appIsReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }
}
