/*
 * Connects the game's native code to Google Play Games Services for sign-in, player id,
 * achievements, leaderboards and server auth codes. Each public call starts an asynchronous Play
 * Games task. Results go back through the static native methods at the end, while UI and submit
 * calls only log failures. login() runs a chain: it checks whether the player is already
 * authenticated, signs in if not, and then fetchSelf() reads the player id, stores it and ends the
 * login. The login flag and player id are shared with the completion callbacks and are read and
 * written only under one lock.
 */
package com.brararia.google.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayGamesManager {

    /**
     * Request codes passed to startActivityForResult for the leaderboard and achievements screens;
     * this class does not read the results.
     */
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final int RC_ACHIEVEMENTS_UI = 9006;

    /**
     * Codes for loginFinished; the login chain sends 0 on success and 1 on any failure.
     */
    private static final int SuccessLoginResult = 0;
    private static final int ErrorLoginResult = 1;
    private static final int CanceledLoginResult = 2;
    private static final int DisabledLoginResult = 3;

    private static final Logger LOG = LoggerFactory.getLogger(PlayGamesManager.class);

    private final Object lock = new Object();

    /**
     * Player id from the last successful fetchSelf(); it stays null until then and is read through
     * selfId().
     */
    String m_loginId;
    boolean m_loginInProgress = false;

    Activity m_activity;

    @SuppressWarnings("UnusedDeclaration")
    public PlayGamesManager(Activity activity) {
        m_activity = activity;
        // The SDK is initialized here, before any method obtains a client from PlayGames.
        PlayGamesSdk.initialize(m_activity);
    }

    public void login() {

        // A second call while a login chain is running returns without notifying native code; the
        // flag is cleared only where each chain ends.
        if (loginInProgress()) {
            return;
        }

        setLoginInProgress(true);

        // Native code hears of the start before any task completes, and every path below ends in
        // exactly one loginFinished call.
        PlayGamesManager.loginStarted();

        getSignInClient()
                .isAuthenticated()
                .addOnCompleteListener(isAuthenticatedTask -> {
                    // If the player is already signed in, the interactive sign-in is skipped. A
                    // failed isAuthenticated task is treated like "not signed in" and falls
                    // through to signIn().
                    if (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated()) {
                        fetchSelf();
                    } else {
                        getSignInClient().signIn()
                                .addOnCompleteListener(signInTask -> {
                                    if (signInTask.isSuccessful()) {
                                        fetchSelf();
                                    } else {
                                        setLoginInProgress(false);
                                        PlayGamesManager.loginFinished(ErrorLoginResult);
                                    }
                                });
                    }
                });
    }

    public void getServerAuthToken(String serverClientId) {
        getSignInClient()
                .requestServerSideAccess(serverClientId, false)
                .addOnCompleteListener((serviceAccessTask) -> {
                    // A failed request is reported as an empty token, so serverTokenReady fires
                    // once per call either way.
                    final String token = serviceAccessTask.isSuccessful() ?
                            serviceAccessTask.getResult() : "";
                    PlayGamesManager.serverTokenReady(token);
                });
    }

    /**
     * Returns null before the first successful login.
     */
    public String selfId() {
        synchronized (lock) {
            return m_loginId;
        }
    }

    public void showAchievements() {
        getAchievementsClient()
                .getAchievementsIntent()
                .addOnCompleteListener((achievementsTask) -> {
                    if (!achievementsTask.isSuccessful()) {
                        LOG.error("Can't open achievements: {}", getErrorMessage(achievementsTask.getException()));
                        return;
                    }

                    try {
                        m_activity.startActivityForResult(achievementsTask.getResult(), RC_ACHIEVEMENTS_UI);
                    } catch (ActivityNotFoundException e) {
                        LOG.error("Can't open achievements activity: {}", getErrorMessage(e));
                    }
                });
    }

    public void showLeaderboard(final String leaderboardId) {
        // An empty id opens the list of all leaderboards instead of a single one; a null id throws
        // NullPointerException here.
        if (leaderboardId.isEmpty()) {
            getLeaderboardsClient().getAllLeaderboardsIntent()
                    .addOnCompleteListener((leaderboardsTask) -> {
                        if (!leaderboardsTask.isSuccessful()) {
                            LOG.error("Can't open global leaderboard: {}", getErrorMessage(leaderboardsTask.getException()));
                            return;
                        }

                        try {
                            m_activity.startActivityForResult(leaderboardsTask.getResult(), RC_LEADERBOARD_UI);
                        } catch (ActivityNotFoundException e) {
                            LOG.error("Can't open global leaderboard activity: {}", getErrorMessage(e));
                        }
                    });
        } else {
            getLeaderboardsClient().getLeaderboardIntent(leaderboardId)
                    .addOnCompleteListener((leaderboardTask) -> {
                        if (!leaderboardTask.isSuccessful()) {
                            LOG.error("Can't open leaderboard: {}", getErrorMessage(leaderboardTask.getException()));
                            return;
                        }

                        try {
                            m_activity.startActivityForResult(leaderboardTask.getResult(), RC_LEADERBOARD_UI);
                        } catch (ActivityNotFoundException e) {
                            LOG.error("Can't open leaderboard activity: {}", getErrorMessage(e));
                        }
                    });
        }
    }

    /**
     * step goes straight to setStepsImmediate. Failures are only logged and nothing is reported to
     * native code.
     */
    public void submitAchievementStep(final String achievementId, int step) {
        getAchievementsClient()
                .setStepsImmediate(achievementId, step)
                .addOnCompleteListener((task) -> {
                    if (!task.isSuccessful()) {
                        LOG.error("Can't submit achievement step: {}", getErrorMessage(task.getException()));
                    }
                });
    }

    public void submitScores(final String leaderboardId, int scores) {
        getLeaderboardsClient()
                .submitScoreImmediate(leaderboardId, scores)
                .addOnCompleteListener((task) -> {
                    // After a successful submit, the player's all-time public rank is loaded, so
                    // native code receives scoreSummaryReady with the updated rank.
                    if (task.isSuccessful()) {
                        fetchScoresSummary(leaderboardId);
                    } else {
                        LOG.error("Can't submit scores: {}", getErrorMessage(task.getException()));
                    }
                });
    }

    public void fetchScoresSummary(final String leaderboardId) {
        getLeaderboardsClient()
                .loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnCompleteListener((task) -> {
                    if (task.isSuccessful()) {

                        // The loaded score can be null. In that case only an error is logged and
                        // native code gets no callback.
                        LeaderboardScore result = task.getResult().get();

                        if (result != null) {
                            // getRank() returns a long, which is capped at Integer.MAX_VALUE
                            // before the narrowing cast: a rank of 5 stays 5, while a rank above
                            // 2147483647 becomes 2147483647 instead of wrapping.
                            int rank = (int) Math.min(result.getRank(), Integer.MAX_VALUE);
                            PlayGamesManager.scoreSummaryReady(leaderboardId, rank);
                        } else {
                            LOG.error("Can't no scores summary");
                        }
                    } else {
                        LOG.error("Can't fetch scores summary: {}", getErrorMessage(task.getException()));
                    }
                });
    }

    ////////////// HELPERS //////////////
    private AchievementsClient getAchievementsClient() {
        return PlayGames.getAchievementsClient(m_activity);
    }

    private LeaderboardsClient getLeaderboardsClient() {
        return PlayGames.getLeaderboardsClient(m_activity);
    }

    private GamesSignInClient getSignInClient() {
        return PlayGames.getGamesSignInClient(m_activity);
    }

    /**
     * Last step of login(). Success needs both a successful task and a non-empty id; an empty id
     * is reported as ErrorLoginResult and leaves the stored id unchanged.
     */
    private void fetchSelf() {

        PlayGames.getPlayersClient(m_activity)
                .getCurrentPlayerId()
                .addOnCompleteListener(task -> {

                    int result = ErrorLoginResult;
                    if (task.isSuccessful()) {
                        String id = task.getResult();
                        if (!id.isEmpty()) {
                            setSelfId(id);
                            result = SuccessLoginResult;
                        }
                    }

                    // The flag is cleared before loginFinished, so native code may start a new
                    // login from within that callback.
                    setLoginInProgress(false);

                    PlayGamesManager.loginFinished(result);
                });

    }

    private boolean loginInProgress() {
        synchronized (lock) {
            return m_loginInProgress;
        }
    }

    private void setLoginInProgress(boolean is_progress) {
        synchronized (lock) {
            m_loginInProgress = is_progress;
        }
    }

    private void setSelfId(String login) {
        synchronized (lock) {
            m_loginId = login;
        }
    }

    /**
     * Turns a task exception that may be null into log text; null gives an empty string.
     */
    private String getErrorMessage(Exception e) {
        return e != null ? e.toString() : "";
    }

    /**
     * Implemented in native code; these static callbacks carry the Play Games results back to the
     * game.
     */
    public static native void loginStarted();

    public static native void loginFinished(int loginResult);

    public static native void scoreSummaryReady(String leaderboardId, int rank);

    public static native void serverTokenReady(String token);
}
