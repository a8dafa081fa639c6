// Stand-in for Google Play Games' Games entry point. Leaderboard screens are Intents with action
// "com.google.android.gms.games.SHOW_LEADERBOARD" (a named one carries extra "leaderboardId"), the achievements screen
// "com.google.android.gms.games.SHOW_ACHIEVEMENTS". Scores and achievements are kept in PlayGamesServer.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import java.util.ArrayList;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final class Leaderboards {
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
        }

        /**
         * Always keeps the larger score. Real leaderboards may be set so that a smaller score
         * ranks better.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            PlayGamesServer.SCORES.merge(leaderboardId, score, Math::max);
        }
    }

    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String id) {
            update(id, a -> new Achievement(id, a.getType(), Achievement.STATE_UNLOCKED, a.getCurrentSteps(), a.getTotalSteps()));
        }

        public static void reveal(GoogleApiClient client, String id) {
            update(id, a -> a.getState() != Achievement.STATE_HIDDEN ? a
                    : new Achievement(id, a.getType(), Achievement.STATE_REVEALED, a.getCurrentSteps(), a.getTotalSteps()));
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            update(id, a -> {
                if (a.getType() != Achievement.TYPE_INCREMENTAL) return a;
                int steps = Math.min(a.getCurrentSteps() + numSteps, a.getTotalSteps());
                int state = steps == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState();
                return new Achievement(id, a.getType(), state, steps, a.getTotalSteps());
            });
        }

        /**
         * forceReload is ignored: the buffer always copies what PlayGamesServer holds at the time
         * of the call.
         */
        public static PendingResult<com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult> load(
                GoogleApiClient client, boolean forceReload) {
            AchievementBuffer buffer = new AchievementBuffer(new ArrayList<>(PlayGamesServer.ACHIEVEMENTS.values()));
            return new PendingResult<>(() -> buffer);
        }

        private static void update(String id, java.util.function.UnaryOperator<Achievement> change) {
            PlayGamesServer.ACHIEVEMENTS.compute(id, (k, a) -> change.apply(a != null ? a
                    : new Achievement(id, Achievement.TYPE_STANDARD, Achievement.STATE_HIDDEN, 0, 0)));
        }
    }

    public static final class Players {
        /** The signed-in player, null when the client is not connected. */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            String name = PlayGamesServer.sPlayerName;
            return client != null && client.isConnected() && name != null ? new Player(name) : null;
        }
    }
}
