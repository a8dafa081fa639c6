/*
 * Tests the Google Play Games bridge of a started MainActivity under Robolectric by checking what
 * it starts, shows and reports to the game. Each test gets a fresh activity and bridge from app(),
 * and most call init() first so the bridge holds that activity. Sign-in is played by naming a
 * player on PlayGamesServer and feeding back the resolution intent the bridge started, as signInBy
 * does. Outcomes are read from the activity's started-for-result intents, the latest dialog and
 * the GameNatives.calls list that has() searches.
 */
package com.privotec;

import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.achievement.Achievement;
import com.privotec.mobile.services.GoogleServiceBridge;
import com.privotec.mpandroid.MainActivity;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Google Play Games: quiet and full connect, sign-in resolution, screens, scores, achievements, results, error dialog. */
public class GooglePlayGamesTest extends AppTestBase {
    ActivityController<MainActivity> app;
    MainActivity a;
    GoogleServiceBridge g;

    @Before
    public void app() {
        // startApp() is the shared helper that launches MainActivity; the controller is kept so
        // errorDialogWithoutResolution can recreate the activity.
        app = startApp();
        a = app.get();
        // The bridge under test is the one the activity owns, not a separate instance.
        g = a.getGoogleService();
    }

    void init() {
        // Hands the activity to the bridge; quietConnectAfterSplash shows the splash path leaving
        // the same activity as its context.
        g.initGoogleService(a);
    }

    Intent next(int code) {
        // Idles the main looper first, so posted work that starts activities has run before the
        // queue is read.
        shadowOf(getMainLooper()).idle();
        // Takes the next started-for-result intent and fails unless its request code matches; the
        // intent is returned so callers can check its action or extras, or feed it back as a
        // result.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r.intent;
    }

    void signInBy(Intent resolution) {
        // Names "Ann" as signed in on the server, then delivers RESULT_OK for the resolution
        // intent, as if the user finished the sign-in screen.
        PlayGamesServer.signIn("Ann");
        shadowOf(a).receiveResult(resolution, RESULT_OK, null);
    }

    boolean has(String call) {
        return GameNatives.calls.contains(call);
    }

    @Test
    public void quietConnectAfterSplash() throws Exception {
        // After appIsReady the splash finishes and the bridge connects quietly: the context is
        // set, yet no resolution activity, dialog or connectDialogWillShow call appears.
        ServiceManager.instance().getSplash().appIsReady();
        awaitGame("onSplashScreenDone");
        shadowOf(getMainLooper()).idle();
        assertSame(a, g.getmContext());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(has("connectDialogWillShow"));
    }

    @Test
    public void screensAfterSignIn() {
        init();
        // While not signed in, showAchievements returns false and starts the sign-in resolution
        // with REQUEST_RESOLVE_ERROR instead; once that succeeds, the achievements screen is
        // started with code 1663.
        assertFalse(g.showAchievements());
        signInBy(next(GoogleServiceBridge.REQUEST_RESOLVE_ERROR));
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", next(1663).getAction());
        assertTrue(has("connectDialogDidClose") && has("socialServiceConnected") && has("achievementsWillShow"));
        // Signs out and disconnects to repeat the flow for leaderboards; this time the resolution
        // arrives with code 1661.
        PlayGamesServer.signIn(null);
        g.disConnect();
        assertFalse(g.showLeaderboards(""));
        signInBy(next(1661));
        // An empty leaderboard name opens the all-leaderboards screen (1662) with no leaderboardId
        // extra.
        Intent l = next(1662);
        assertNull(l.getStringExtra("leaderboardId"));
        // A cancelled leaderboard screen still reports true; screenResults shows only other result
        // codes report false.
        shadowOf(a).receiveResult(l, RESULT_CANCELED, null);
        assertTrue(has("leaderboardDidClose true"));
    }

    @Test
    public void scoresAndAchievements() {
        init();
        // Before any connection, submitScore returns false and unlockAchievement is dropped:
        // nothing reaches the server and no sign-in screen is started.
        assertFalse(g.submitScore("HighScore", 5));
        g.unlockAchievement("FirstWin");
        shadowOf(getMainLooper()).idle();
        assertTrue(PlayGamesServer.SCORES.isEmpty() && PlayGamesServer.ACHIEVEMENTS.isEmpty());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // With the player already signed in on the server, connect() succeeds without a resolution
        // step.
        PlayGamesServer.signIn("Ann");
        g.connect();
        shadowOf(getMainLooper()).idle();
        assertEquals("Ann", g.getUserName());
        assertTrue(g.showLeaderboards("HighScore"));
        // Names map to server ids: "HighScore" opens "leaderboard-high-score", while an unknown
        // name like "Nope" returns false and starts nothing.
        assertEquals("leaderboard-high-score", next(1662).getStringExtra("leaderboardId"));
        assertFalse(g.showLeaderboards("Nope"));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertTrue(g.submitScore("HighScore", 5));
        assertFalse(g.submitScore("Nope", 7));
        assertEquals("{leaderboard-high-score=5}", PlayGamesServer.SCORES.toString());
        g.unlockAchievement("FirstWin");
        assertEquals(Achievement.STATE_UNLOCKED, PlayGamesServer.ACHIEVEMENTS.get("achievement-first-win").getState());
        // Makes the collector achievement incremental with 20 steps, then reveals it.
        PlayGamesServer.declareIncremental("achievement-collector", 20);
        g.revealAchievement("Collector");
        // Totals sent 3, 10, 4 give steps 3, 10, 10: each value is a total, not an increment, and
        // a lower total leaves 10 in place; since 10 < 20, the state stays revealed.
        int[] sent = {3, 10, 4};
        int[] steps = {3, 10, 10};
        for (int i = 0; i < 3; i++) {
            g.submitAchievements("Collector", sent[i]);
            shadowOf(getMainLooper()).idle();
            Achievement c = PlayGamesServer.ACHIEVEMENTS.get("achievement-collector");
            assertEquals(Achievement.STATE_REVEALED, c.getState());
            assertEquals(steps[i], c.getCurrentSteps());
        }
        // With activity checking on, Robolectric throws when nothing resolves the intent;
        // showLeaderboards still returns true but reports leaderboardDidClose false.
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(g.showLeaderboards(""));
        assertTrue(has("leaderboardDidClose false"));
    }

    @Test
    public void resolutionThatCannotBeSentClosesTheDialog() {
        init();
        // After fullConnect, a sign-in failure whose resolution cannot be sent must close the
        // connect dialog and start nothing; a later fullConnect starts the resolution normally
        // again.
        g.fullConnect();
        g.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED) {
            @Override
            public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
                throw new IntentSender.SendIntentException("cannot send");
            }
        });
        assertTrue(has("connectDialogDidClose"));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        g.fullConnect();
        next(GoogleServiceBridge.REQUEST_RESOLVE_ERROR);
    }

    @Test
    public void screenResults() {
        init();
        // Each code is fed to the leaderboard (1662) and achievements (1663) screens in turn; the
        // expected list shows that RESULT_OK and RESULT_CANCELED report true and 10001 reports
        // false, with the leaderboard reported first in each round.
        int[] codes = {RESULT_OK, RESULT_CANCELED, 10001};
        for (int c : codes) {
            g.onActivityResult(1662, c, null);
            g.onActivityResult(1663, c, null);
        }
        assertEquals("[leaderboardDidClose true, achievementsDidClose true, leaderboardDidClose true, achievementsDidClose true,"
                + " leaderboardDidClose false, achievementsDidClose false]",
                GameNatives.calls.stream().filter(s -> s.contains("DidClose")).collect(Collectors.toList()).toString());
    }

    @Test
    public void errorDialogWithoutResolution() {
        // A service error with no resolution makes the bridge show an error dialog through
        // ErrorDialogFragment under the tag "errordialog".
        PlayGamesServer.setServiceError(1);
        init();
        g.fullConnect();
        shadowOf(getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("errordialog") instanceof GoogleServiceBridge.ErrorDialogFragment);
        assertTrue(has("connectDialogWillShow"));
        // A second fullConnect while the dialog is up shows no new dialog; the latest is still d.
        g.fullConnect();
        shadowOf(getMainLooper()).idle();
        assertSame(d, ShadowDialog.getLatestDialog());
        // Dismissing reports connectDialogDidClose, and a later fullConnect then shows a fresh
        // dialog.
        d.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(has("connectDialogDidClose"));
        g.fullConnect();
        shadowOf(getMainLooper()).idle();
        assertNotSame(d, ShadowDialog.getLatestDialog());
        // Recreating the activity brings the fragment's dialog back; calls are cleared so the
        // check below sees only the restored dialog's close.
        app.recreate();
        shadowOf(getMainLooper()).idle();
        GameNatives.calls.clear();
        Dialog r = ShadowDialog.getLatestDialog();
        assertTrue(r.isShowing());
        r.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(has("connectDialogDidClose"));
    }
}
