/*
 * Play Games stand-in (a sign-in service is not rebuilt): achievements, their steps kept locally.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final PlayGames.Service m_service;

    AchievementsClient(PlayGames.Service service) {
        m_service = service;
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /** Sets the steps to at least the given number; the result tells whether they went up. */
    public Task<Boolean> setStepsImmediate(String achievementId, int steps) {
        // Answers whether the kept steps rose, where Play Games answers whether the achievement
        // was newly unlocked.
        synchronized (PlayGames.class) {
            int kept = m_service.achievementSteps.getOrDefault(achievementId, 0);
            m_service.achievementSteps.put(achievementId, Math.max(kept, steps));
            return Task.forResult(steps > kept);
        }
    }
}
