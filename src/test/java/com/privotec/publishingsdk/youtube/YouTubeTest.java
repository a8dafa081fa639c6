/*
 * Creates two YouTube web views through ServiceManager on a plain activity. It checks that both
 * calls share one service object, and that each view lands in the content frame in call order. The
 * four ints of each call become the view's width, height, left margin and top margin.
 */
package com.privotec.publishingsdk.youtube;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.privotec.AppTestBase;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.YouTubeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** YouTube web views created through ServiceManager. */
public class YouTubeTest extends AppTestBase {
    @Test
    public void viewsOfTheAskedSizeAndPlaceShareOneService() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager sm = ServiceManager.setup("google", "en", "landscape", a);
        assertTrue(sm.createYouTubeWebView(200, 100, 10, 20, null));
        YouTubeWebView s = sm.getYouTubeService();
        assertTrue(sm.createYouTubeWebView(30, 40, 50, 60, null));
        assertSame(s, sm.getYouTubeService());
        // The views are added on the main looper, so it must run before the children are counted.
        shadowOf(getMainLooper()).idle();
        FrameLayout c = a.findViewById(android.R.id.content);
        assertEquals(2, c.getChildCount());
        for (int i = 0; i < 2; i++) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) c.getChildAt(i).getLayoutParams();
            assertTrue(c.getChildAt(i) instanceof WebView);
            // For example, (200, 100, 10, 20) gives width 200, height 100, left margin 10 and top
            // margin 20.
            assertEquals(i == 0 ? asList(200, 100, 10, 20) : asList(30, 40, 50, 60), asList(p.width, p.height, p.leftMargin, p.topMargin));
        }
    }
}
