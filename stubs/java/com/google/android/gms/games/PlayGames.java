/*
 * Play Games stand-in (a sign-in service is not rebuilt): the clients, all over one local service.
 * Sign-in gives a local player; achievement steps and leaderboard scores are kept here. A test may
 * make sign-in or the server token request fail, and may put other players' scores.
 */
package com.google.android.gms.games;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class PlayGames {
    static final class Service {
        boolean initialized;
        boolean signedIn;
        boolean signInFails;
        boolean tokenRequestFails;
        final String playerId = "local-player";
        final Map<String, Integer> achievementSteps = new HashMap<>();
        final Map<String, Map<String, Long>> scores = new HashMap<>();
    }

    /**
     * Clients keep the service they were made with, so clients made before reset() still see the
     * old one.
     */
    private static Service s_service = new Service();

    private PlayGames() {
    }

    static synchronized Service service() {
        return s_service;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(service());
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(service());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(service());
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(service());
    }

    /** A new service: nobody signed in, nothing kept, nothing failing. */
    public static synchronized void reset() {
        s_service = new Service();
    }

    public static synchronized void failSignIn(boolean fails) {
        s_service.signInFails = fails;
    }

    public static synchronized void failTokenRequest(boolean fails) {
        s_service.tokenRequestFails = fails;
    }

    /** Another player's score on a leaderboard. */
    public static synchronized void putScore(String leaderboardId, String playerId, long score) {
        s_service.scores.computeIfAbsent(leaderboardId, id -> new HashMap<>()).put(playerId, score);
    }

    /** The steps kept for an achievement. */
    public static synchronized int achievementSteps(String achievementId) {
        return s_service.achievementSteps.getOrDefault(achievementId, 0);
    }
}
