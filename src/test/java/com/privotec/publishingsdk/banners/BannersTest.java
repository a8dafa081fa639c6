/*
 * Sets up a banner through ServiceManager on a bare activity and a fresh RelativeLayout, then
 * checks its placement, hiding, the delegate's callbacks and the blocking-view flag. start builds
 * the config map from the unit id, starts the manager, shows the banner and idles the main looper,
 * so the callbacks are already in told when the assertions run. The xhdpi qualifier fixes the
 * pixel sizes that are checked.
 */
package com.privotec.publishingsdk.banners;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.privotec.AppTestBase;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.BannersDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Banners as a library caller sets them up through ServiceManager. */
@Config(qualifiers = "xhdpi")
public class BannersTest extends AppTestBase {
    List<String> told = new ArrayList<String>();
    RelativeLayout layout;

    private BannersImpl start(String unit) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(a);
        Map<String, String> c = new HashMap<String, String>();
        c.put("bannerAdUnitId", unit);
        // An empty unit id also sets blockingView to "yes", so the failure test checks both rules
        // in one setup.
        c.put("blockingView", unit.isEmpty() ? "yes" : "no");
        ServiceManager sm = ServiceManager.setup("google", "en", "landscape", a);
        sm.setupBanners(c, layout, new BannersDelegate() {
            public void onBannerShown() { told.add("shown"); }
            public void onBannerFailed() { told.add("failed"); }
            public void onBannerConfigurationUpdate() { told.add("update"); }
        });
        assertTrue(sm.start());
        BannersImpl b = (BannersImpl) sm.getBanners();
        // show returns true even without a unit id; the failure is reported only through the
        // delegate.
        assertTrue(b.show());
        // The banner's work is posted to the main looper, and idling it lets the banner attach and
        // the delegate fire.
        shadowOf(getMainLooper()).idle();
        return b;
    }

    @Test
    public void shownAndHiddenInTheLayout() {
        BannersImpl b = start("unit");
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ((AdView) layout.getChildAt(0)).getLayoutParams();
        // xhdpi has a density of 2, so the 640 by 100 px banner is 320 by 50 dp, pinned to the
        // bottom of its parent.
        assertEquals(100f, b.getAdHeight(), 0);
        assertEquals(asList(640, 100, RelativeLayout.TRUE), asList(p.width, p.height, p.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM)));
        assertFalse(b.isBlockingViewNeeded());
        b.hide();
        assertEquals(0, layout.getChildCount());
        // Resuming with a new session after hide sends the configuration-update callback, so told
        // ends as shown, then update.
        b.onResume(AppLifeCycleResumeState.NEW_SESSION);
        assertEquals(asList("shown", "update"), told);
    }

    @Test
    public void failsWithoutUnitIdAndBlockingViewFromConfig() {
        BannersImpl b = start("");
        // Without a unit id the delegate hears only failed, never shown, and blockingView "yes"
        // makes isBlockingViewNeeded true.
        assertEquals(asList("failed"), told);
        assertTrue(b.isBlockingViewNeeded());
    }
}
