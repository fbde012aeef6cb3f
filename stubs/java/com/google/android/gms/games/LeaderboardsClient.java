/*
 * Play Games stand-in (a sign-in service is not rebuilt): leaderboards kept locally. A player's
 * best score counts; the rank is one more than the number of players with a better one.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private final PlayGames.Service m_service;

    LeaderboardsClient(PlayGames.Service service) {
        m_service = service;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        synchronized (PlayGames.class) {
            if (!m_service.signedIn) {
                return Task.forException(new IllegalStateException("Not signed in"));
            }
            Map<String, Long> board = m_service.scores.computeIfAbsent(leaderboardId, id -> new HashMap<>());
            board.merge(m_service.playerId, score, Math::max);
            return Task.forResult(null);
        }
    }

    /** The player's score on the leaderboard, or null data when the player has none. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        // Time span and collection are ignored here, unlike Play Games, which loads that variant's
        // score; ties share a rank, so with scores 70, 70 and 50 both 70s get rank 1 and 50 gets
        // rank 3.
        synchronized (PlayGames.class) {
            Map<String, Long> board = m_service.scores.getOrDefault(leaderboardId, new HashMap<>());
            Long own = board.get(m_service.playerId);
            if (own == null) {
                return Task.forResult(new AnnotatedData<>(null));
            }
            long better = board.values().stream().filter(s -> s > own).count();
            return Task.forResult(new AnnotatedData<>(new LeaderboardScore(own, better + 1)));
        }
    }
}
