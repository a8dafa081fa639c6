/*
 * Tests local notifications from LocalNotificationReceiver to MainActivity and into the game's
 * GameNatives calls. receive() builds the intent the receiver reads and tap() extracts the intent
 * a posted notification launches. When the app is paused, the receiver posts a notification; when
 * it is in front, it hands the notification straight to the game. The final number in each
 * notificationTapped call shows the path: 1 on activity create, 2 on a new intent, 3 from the
 * foreground receiver.
 */
package com.privotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privotec.mobile.services.LocalNotificationReceiver;
import com.privotec.mobile.services.LocalNotificationService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;
import com.privotec.mpandroid.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: posted in the background and tapped, handed to the game in the foreground, bad intents ignored, scheduled ones delivered by alarm. */
public class NotificationTest extends AppTestBase {
    Application ctx;
    ShadowNotificationManager nm;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        // Clears the receiver's static activity so each test starts without one left from an
        // earlier test.
        LocalNotificationReceiver.setMainActivity(null);
    }

    void receive(String uid, int id, String extra) {
        // The numeric id becomes the posted notification's id, which tap() and nm.getNotification
        // look up; the sound is a bare file name.
        Intent i = new Intent().putExtra("notification_id", uid).putExtra("notification_message", "hi")
                .putExtra("extra_params", extra).putExtra("notification_id_numeric", id).putExtra("notification_sound", "ding.mp3");
        new LocalNotificationReceiver().onReceive(ctx, i);
    }

    Intent tap(int id) {
        // Reads the intent saved in the notification's PendingIntent, i.e. what a tap would
        // launch.
        return shadowOf(nm.getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void backgroundPostsNotificationWhoseTapReachesGame() {
        // A paused activity counts as background, so the receiver posts a notification instead of
        // calling the game.
        ActivityController<MainActivity> app = startApp().pause();
        receive("n1", 7, "x");
        Notification n = nm.getNotification(7);
        assertEquals(ctx.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ctx.getApplicationInfo().icon, n.getSmallIcon().getResId());
        // The sound name is resolved against the app's files folder as a file URI.
        assertEquals("file://" + ctx.getFilesDir() + "/ding.mp3", n.sound.toString());
        Intent tap = tap(7);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The same tap intent is delivered to a newly created activity and as a new intent to the
        // running one, giving the calls ending in 1 and 2.
        Robolectric.buildActivity(MainActivity.class, tap).create();
        app.newIntent(tap);
        assertEquals(Arrays.asList("notificationTapped n1 hi x 1", "notificationTapped n1 hi x 2"), GameNatives.calls.subList(GameNatives.calls.size() - 2, GameNatives.calls.size()));
    }

    @Test
    public void foregroundHandsNotificationToGame() {
        startApp();
        receive("n1", 7, "x");
        // In the foreground the game is told at once with path 3, and no notification is posted.
        assertTrue(GameNatives.calls.contains("notificationTapped n1 hi x 3"));
        assertEquals(0, nm.size());
    }

    @Test
    public void incompleteIntentsAreIgnored() {
        // Intents without an id, or with nothing at all, reach neither the game nor the
        // notification tray.
        MainActivity.handleNotification(new Intent().putExtra("notification_message", "hi"), 1);
        MainActivity.handleNotification(new Intent(), 1);
        new LocalNotificationReceiver().onReceive(ctx, new Intent());
        assertTrue(GameNatives.calls.isEmpty());
        assertEquals(0, nm.size());
    }

    @Test
    public void scheduledNotificationsKeepTheirOwnExtrasAndPostWithOrWithoutSound() {
        ActivityController<MainActivity> app = startApp().pause();
        LocalNotificationService service = DI.getRootInjector().getInstance(LocalNotificationService.class);
        // Arguments are the numeric id, string id, message, sound (null for none), extras and
        // delay.
        service.scheduleLocalNotification(1, "n1", "first msg", "ding.mp3", "first", 60);
        service.scheduleLocalNotification(2, "n2", "second msg", null, "second", 120);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Fires each alarm at once instead of waiting for its delay; idling then runs the
        // receiver's posted work.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first msg", nm.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("second msg", nm.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Each notification keeps its own extras, and tapping the second one while running reports
        // path 2.
        assertEquals("first", tap(1).getStringExtra("extra_params"));
        app.newIntent(tap(2));
        assertEquals("notificationTapped n2 second msg second 2", GameNatives.calls.get(GameNatives.calls.size() - 1));
    }
}
