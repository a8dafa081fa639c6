// Stand-in for Google Play Games' Achievements API types: the result of loading the achievements.
package com.google.android.gms.games.achievement;

public interface Achievements {
    interface LoadAchievementsResult {
        AchievementBuffer getAchievements();
    }
}
