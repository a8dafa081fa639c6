// Stand-in for the Google Play Games account and server side, set by tests. No account is signed in by default, so a
// connect fails with SIGN_IN_REQUIRED. Test-facing members:
//   signIn(String playerName)      signs an account in (null signs out); later connects succeed
//   setServiceError(int errorCode) non-zero makes the service unavailable: connects fail with that code (no resolution)
//   declareIncremental(String achievementId, int totalSteps)  makes the achievement incremental with that many steps
//   SCORES (best score per leaderboard id), ACHIEVEMENTS (by id, in the order they became known): readable, clearable
package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievement;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayGamesServer {
    public static final Map<String, Long> SCORES = new ConcurrentHashMap<>();
    public static final Map<String, Achievement> ACHIEVEMENTS = Collections.synchronizedMap(new LinkedHashMap<>());

    static volatile String sPlayerName;
    private static volatile int sServiceError;

    public static void signIn(String playerName) {
        sPlayerName = playerName;
    }

    public static void setServiceError(int errorCode) {
        sServiceError = errorCode;
    }

    public static void declareIncremental(String achievementId, int totalSteps) {
        ACHIEVEMENTS.put(achievementId, new Achievement(achievementId, Achievement.TYPE_INCREMENTAL,
                Achievement.STATE_HIDDEN, 0, totalSteps));
    }

    /** The ConnectionResult code a connect gets now. */
    public static int connectionStatus() {
        if (sServiceError != ConnectionResult.SUCCESS) return sServiceError;
        return sPlayerName == null ? ConnectionResult.SIGN_IN_REQUIRED : ConnectionResult.SUCCESS;
    }
}
