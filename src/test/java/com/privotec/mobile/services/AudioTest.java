/*
 * Drives the audio services, fetched from the root injector after startApp, through three checks:
 * the mute test against the music stream volume, the mute alert's buttons, and the recorder's
 * rules for permission, output path, duration and restarting. The alert is checked through the
 * last analytics log line and the stored show_mute_alert preference. setUp takes the Robolectric
 * application before startApp, so every test shares ctx and an already started app. The last test
 * swaps in FailingRecorder, a shadow whose static fail switch makes the framework's start or stop
 * throw, to show that the recorder gets back to a usable state.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privotec.AppTestBase;
import com.privotec.mobile.services.di.DI;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** The mute test, the mute alert's buttons and the audio recorder. */
public class AudioTest extends AppTestBase {
    /**
     * Robolectric's application, used here for system services, default preferences, granted
     * permissions and the external files folder the recorder writes into.
     */
    Application ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        startApp();
    }

    <T> T get(Class<T> c) {
        // Looks each service up in the root injector that startApp wired; tests call it at each
        // use rather than keeping the result.
        return DI.getRootInjector().getInstance(c);
    }

    @Test
    public void muteTestReadsMusicVolume() {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Volume 0 on the music stream counts as muted, so initMuteTest returns true here and
        // false once the volume is raised to 1.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertTrue(get(AudioManagerService.class).initMuteTest());
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        assertFalse(get(AudioManagerService.class).initMuteTest());
    }

    /**
     * Opens the mute alert with a title, a message and three button labels, presses one button,
     * then drains the main looper so the click's posted work runs before the analytics tag's last
     * log line is read; reduce keeps only the final entry, and get fails the test if nothing was
     * logged.
     */
    String click(int button) {
        get(AudioManagerService.class).displayMuteAlert("Muted", "Turn it up", "OK", "Help", "Never");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn it up", shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("FlurryAgent").stream().reduce((x, y) -> y).get().msg;
    }

    @Test
    public void muteAlertButtons() {
        // The logged button names are fixed strings that differ from the labels passed in; the
        // positive button leaves show_mute_alert unset, while the negative one stores "0" in the
        // default shared preferences.
        assertEquals("logEvent Mute Pop-up Button Clicked {Button Name=Ok} timed=false", click(DialogInterface.BUTTON_POSITIVE));
        assertNull(PreferenceManager.getDefaultSharedPreferences(ctx).getString("show_mute_alert", null));
        assertEquals("logEvent Mute Pop-up Button Clicked {Button Name=Don't Show Again} timed=false", click(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(ctx).getString("show_mute_alert", null));
    }

    @Test
    public void recorderNeedsPermissionAndRestarts() throws Exception {
        AudioRecorder r = get(AudioRecorder.class);
        // The shadow of the recorder's MediaRecorder exposes its state, output path and maximum
        // duration for the assertions below.
        ShadowMediaRecorder m = shadowOf(r.recorder);
        // Without RECORD_AUDIO granted, start records nothing: the MediaRecorder stays in its
        // initial state, and a toast naming the missing permission appears once the looper is
        // idled.
        r.start("take", 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(r.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, m.getState());
        assertEquals("missing permission: " + Manifest.permission.RECORD_AUDIO, ShadowToast.getTextOfLatestToast());
        shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        r.start("take", 30);
        // The bare name gets a .3gp extension and goes into the external files folder; the second
        // argument is in seconds, so 30 becomes a 30000 ms maximum duration.
        assertEquals(new File(ctx.getExternalFilesDir(null), "take.3gp").getAbsolutePath(), m.getOutputPath());
        assertEquals(30000, m.getMaxDuration());
        // A start while already recording is ignored: the state stays recording and the output
        // path still ends with take.3gp rather than other.
        r.start("other", 30);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, m.getState());
        assertTrue(m.getOutputPath().endsWith("take.3gp"));
        r.stop();
        assertFalse(r.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, m.getState());
        // A name that already carries an extension, here b.aac, is used as given with nothing
        // appended.
        r.start("b.aac", 5);
        assertTrue(r.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, m.getState());
        assertEquals(new File(ctx.getExternalFilesDir(null), "b.aac").getAbsolutePath(), m.getOutputPath());
    }

    /** The device's recorder: start fails when told to, and stop fails when nothing was captured yet. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * Names the framework call that should throw: "start", "stop", or any other value for
         * neither; the test sets it directly before each step.
         */
        static String fail = "";

        @Implementation
        protected void start() {
            if (fail.equals("start")) throw new IllegalStateException("start failed");
            super.start();
        }

        @Implementation
        protected void stop() {
            if (fail.equals("stop")) throw new RuntimeException("stop failed");
            super.stop();
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void recorderRecoversFromFailedStartAndStop() throws Exception {
        AudioRecorder r = get(AudioRecorder.class);
        ShadowMediaRecorder m = shadowOf(r.recorder);
        shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FailingRecorder.fail = "start";
        // The exception from a failing start propagates out of AudioRecorder.start, yet
        // isRecording is false and the MediaRecorder is back in its initial state, so a later
        // start can still proceed.
        assertThrows(IllegalStateException.class, () -> r.start("take", 30));
        assertFalse(r.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, m.getState());
        // With the framework's stop throwing, AudioRecorder.stop still clears the recording flag
        // and resets the MediaRecorder, and the final start shows that recording works again.
        FailingRecorder.fail = "stop";
        r.start("take", 30);
        r.stop();
        assertFalse(r.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, m.getState());
        r.start("again", 30);
        assertTrue(r.isRecording());
    }
}
