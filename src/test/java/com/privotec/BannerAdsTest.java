/*
 * Tests AdMobAdGeneratorService's banners by swapping the static Cocos2dxActivity handler for one
 * that records message codes. The main looper is then idled and the recorded codes are compared.
 * loaded() also ties the code count to mFailedToGetAd: one code expects it true, and any other
 * count expects it false. The original handler is restored after each test, and the
 * ConfigurationService comes from a newly created root injector.
 */
package com.privotec;

import static android.os.Looper.getMainLooper;
import static android.widget.RelativeLayout.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privotec.mobile.services.AdMobAdGeneratorService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.di.DI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Banner ads: made at first focus, sized, placed, backed, tagged, reported, removed and requested again. */
public class BannerAdsTest extends AppTestBase {
    List<Integer> msgs = new ArrayList<>();
    /**
     * Saved when the test object is built, so unhook can restore the static handler for later
     * tests.
     */
    Handler old = Cocos2dxActivity.mHandler;
    ConfigurationService cs;

    @Before
    public void hook() {
        Cocos2dxActivity.mHandler = new Handler(getMainLooper()) {
            // Only the message code is kept; the message payload is ignored.
            public void handleMessage(Message m) { msgs.add(m.what); }
        };
        DI.createInjector(RuntimeEnvironment.getApplication());
        cs = DI.getRootInjector().getInstance(ConfigurationService.class);
    }

    @After
    public void unhook() {
        Cocos2dxActivity.mHandler = old;
    }

    static Activity act() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    void loaded(int... what) {
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.toString(what), msgs.toString());
        assertEquals(what.length == 1, Cocos2dxActivity.mFailedToGetAd);
        // Cleared so the next call sees only new messages.
        msgs.clear();
    }

    @Test
    public void appStartShowsBanner() {
        RelativeLayout rl = startApp().get().getRelativeLayout();
        // Starting the app requests the banner by itself, and the load succeeds.
        loaded(18, 13);
        // The AdView is searched for by index because the layout holds other children; the child
        // just before it is its backing view.
        int i = 0;
        while (!(rl.getChildAt(i) instanceof AdView)) i++;
        AdView ad = (AdView) rl.getChildAt(i);
        View b = rl.getChildAt(i - 1);
        // The backing is opaque black, spans the full width and sits at the bottom with the ad,
        // which is also centred horizontally.
        assertEquals(0xFF000000, ((ColorDrawable) b.getBackground()).getColor());
        assertEquals(LayoutParams.MATCH_PARENT, b.getLayoutParams().width);
        assertEquals(TRUE, ((LayoutParams) b.getLayoutParams()).getRule(ALIGN_PARENT_BOTTOM));
        LayoutParams lp = (LayoutParams) ad.getLayoutParams();
        assertEquals(TRUE, lp.getRule(ALIGN_PARENT_BOTTOM));
        assertEquals(TRUE, lp.getRule(CENTER_HORIZONTAL));
        AdRequest r = ad.getAdRequest();
        // The request lists the emulator as a test device and is tagged for child-directed
        // treatment.
        assertEquals("[EMULATOR]", r.getTestDevices().toString());
        assertTrue(r.isTagForChildDirectedTreatment());
    }

    @Test
    public void sizeByLongerSideInDpAtTop() {
        // Overrides only showAdsAtTop, so both the banner and its backing align to the top.
        ConfigurationService top = new ConfigurationService(RuntimeEnvironment.getApplication()) {
            public String get(String k) { return k.equals("showAdsAtTop") ? "yes" : super.get(k); }
        };
        // The longer sides are 1100, 700 and 470 dp, and the expected banner widths are 728, 468
        // and 320 dp; at xhdpi (density 2) each is doubled in pixels, e.g. 728 dp gives 1456 px.
        String[] q = {"w1100dp-h600dp-xhdpi", "w700dp-h400dp-xhdpi", "w470dp-h300dp-xhdpi"};
        int[] w = {728, 468, 320};
        for (int i = 0; i < 3; i++) {
            RuntimeEnvironment.setQualifiers(q[i]);
            Activity a = act();
            RelativeLayout rl = new RelativeLayout(a);
            ViewGroup ad = new AdMobAdGeneratorService(top, a, "u").requestBannerAds(rl);
            assertEquals(w[i] * 2, ad.getLayoutParams().width);
            assertEquals(TRUE, ((LayoutParams) ad.getLayoutParams()).getRule(ALIGN_PARENT_TOP));
            // Child 0 is the backing, added before the ad.
            assertEquals(TRUE, ((LayoutParams) rl.getChildAt(0).getLayoutParams()).getRule(ALIGN_PARENT_TOP));
        }
    }

    @Test
    public void failedLoadDropsBacking() {
        Activity a = act();
        RelativeLayout rl = new RelativeLayout(a);
        // With an empty ad unit id the load fails: one code is posted and the Button backing is
        // removed, leaving only the AdView.
        AdMobAdGeneratorService s = new AdMobAdGeneratorService(cs, a, "");
        s.requestBannerAds(rl);
        assertTrue(rl.getChildAt(0) instanceof Button);
        loaded(13);
        assertEquals(1, rl.getChildCount());
        assertTrue(rl.getChildAt(0) instanceof AdView);
    }

    @Test
    public void removedThenRequestedAgain() {
        Activity a = act();
        RelativeLayout rl = new RelativeLayout(a);
        AdMobAdGeneratorService s = new AdMobAdGeneratorService(cs, a, "u");
        ViewGroup ad = s.requestBannerAds(rl);
        loaded(18, 13);
        // A second request while the banner is shown returns the same view and posts no messages.
        assertSame(ad, s.requestBannerAds(rl));
        loaded();
        // After removal one child is left, and the last assertion shows the AdView stays attached
        // to rl.
        s.removeBannerAds();
        assertEquals(1, rl.getChildCount());
        // Requesting again reuses the same AdView, puts a backing back and loads again.
        assertSame(ad, s.requestBannerAds(rl));
        assertEquals(2, rl.getChildCount());
        loaded(18, 13);
        s.removeBannerAds();
        // Asked for a different layout after removal, the service returns null and the AdView
        // stays under rl.
        assertNull(s.requestBannerAds(new RelativeLayout(a)));
        assertSame(rl, ad.getParent());
    }
}
