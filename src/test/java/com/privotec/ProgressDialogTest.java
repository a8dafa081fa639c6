/*
 * Tests ProgressDialogService on a started MainActivity by polling for a showing ProgressDialog
 * after idling the main looper. A delayed show appears only after about two seconds and an earlier
 * hide cancels it, while an immediate show appears at once. Pausing hides the dialog and resuming
 * brings it back after the delay again.
 */
package com.privotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.privotec.mobile.services.ProgressDialogService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The progress dialog: after busyIndicatorDelay (2 s), at once, cancelled by an early hide, hidden when the activity pauses, back when it resumes. */
public class ProgressDialogTest extends AppTestBase {
    ActivityController<MainActivity> app;
    ProgressDialogService p;

    @Before
    public void setUp() {
        app = startApp();
        p = DI.getRootInjector().getInstance(ProgressDialogService.class);
    }

    /**
     * Idles the looper so pending show or hide posts run, then checks that the latest dialog is a
     * showing ProgressDialog.
     */
    static boolean shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** Shows after the delay; returns the milliseconds it took. */
    static long awaitShown() throws InterruptedException {
        long t = System.currentTimeMillis();
        // Requires the dialog to be hidden at first, so the measured time covers the whole delay.
        assertFalse(shown());
        idleUntil(ProgressDialogTest::shown);
        return System.currentTimeMillis() - t;
    }

    @Test
    public void showsAfterDelayUnlessHiddenFirst() throws Exception {
        p.showProgressDialog(false);
        // 1900 ms leaves slack below the 2 s delay for timer jitter.
        assertTrue(awaitShown() >= 1900);
        p.hideProgressDialog();
        assertFalse(shown());
        p.showProgressDialog(false);
        // A hide issued before the delay cancels the pending show; waiting 2200 ms goes past when
        // it would have appeared.
        p.hideProgressDialog();
        Thread.sleep(2200);
        assertFalse(shown());
    }

    @Test
    public void showsAtOnceHidesOnPauseAndReturnsOnResume() throws Exception {
        p.showProgressDialog(true);
        assertTrue(shown());
        // Pause hides the dialog; after resume it returns only after the full delay, even though
        // the first show was immediate.
        app.pause();
        assertFalse(shown());
        app.resume();
        assertTrue(awaitShown() >= 1900);
    }
}
