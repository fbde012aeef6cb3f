/*
 * Play Games stand-in (a sign-in service is not rebuilt): a player's score and rank.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long m_rawScore;
    private final long m_rank;

    public LeaderboardScore(long rawScore, long rank) {
        m_rawScore = rawScore;
        m_rank = rank;
    }

    public long getRawScore() {
        return m_rawScore;
    }

    public long getRank() {
        return m_rank;
    }
}
