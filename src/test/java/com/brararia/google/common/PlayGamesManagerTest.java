/*
 * Tests PlayGamesManager through the PlayGames hooks and the engine's recorded calls, draining the
 * main looper so that task callbacks run. The tests cover a single login despite repeated calls,
 * the success and failure codes, server token requests, and the request codes of the achievements
 * and leaderboard screens. They also check a score summary that ranks the player among the stored
 * scores.
 */
package com.brararia.google.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brararia.common.ExtendNativeActivity;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.Engine;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesManagerTest {
    private ExtendNativeActivity activity;
    private PlayGamesManager manager;

    @Before
    public void start() {
        // Both recorders are static, so each test starts with no calls and a fresh PlayGames
        // state.
        Engine.reset();
        PlayGames.reset();
        activity = Robolectric.buildActivity(ExtendNativeActivity.class).setup().get();
        manager = new PlayGamesManager(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginOnceThenServerToken() {
        manager.login();
        // The second login, made while the first is pending, adds no calls: only one start and one
        // finish are seen.
        manager.login();
        idle();
        // 0 is the finish code on success; the failed sign-in test sees 1.
        assertEquals(List.of("loginStarted()", "loginFinished(0)"), Engine.calls());
        assertEquals("local-player", manager.selfId());

        Engine.reset();
        manager.getServerAuthToken("client-1");
        // The failure is set between the two requests. The first still yields a token and the
        // second reports an empty one, in request order.
        PlayGames.failTokenRequest(true);
        manager.getServerAuthToken("client-1");
        idle();
        List<String> calls = Engine.calls();
        // startsWith is used because the token text after the client id is not fixed here.
        assertTrue(calls.get(0).startsWith("serverTokenReady(client-1"));
        assertEquals("serverTokenReady()", calls.get(1));
    }

    @Test
    public void failedSignInReportsError() {
        PlayGames.failSignIn(true);
        manager.login();
        idle();
        assertEquals(List.of("loginStarted()", "loginFinished(1)"), Engine.calls());
    }

    /**
     * Runs a show call, lets its task finish, and returns the next activity started for a result.
     */
    private ShadowActivity.IntentForResult started(Runnable show) {
        show.run();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void screensStartForResult() {
        ShadowActivity.IntentForResult achievements = started(manager::showAchievements);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        // 9006 is the achievements request code; both leaderboard forms use 9004.
        assertEquals(9006, achievements.requestCode);
        // An empty id opens the list of all leaderboards and adds no leaderboard-id extra.
        ShadowActivity.IntentForResult all = started(() -> manager.showLeaderboard(""));
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, all.intent.getAction());
        assertFalse(all.intent.hasExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(9004, all.requestCode);
        ShadowActivity.IntentForResult one = started(() -> manager.showLeaderboard("lb1"));
        assertEquals("lb1", one.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(9004, one.requestCode);
    }

    @Test
    public void scoreSummaryGivesTheRankAmongKeptScores() {
        manager.login();
        idle();
        // The two other scores are 500 and 10, so 120 falls between them and ranks 2.
        PlayGames.putScore("lb1", "rival", 500);
        PlayGames.putScore("lb1", "beginner", 10);
        manager.submitAchievementStep("a1", 3);
        manager.submitScores("lb1", 120);
        idle();
        assertEquals(3, PlayGames.achievementSteps("a1"));
        // The step submission adds no engine call, so the summary is the third call, after the two
        // login calls.
        assertEquals("scoreSummaryReady(lb1, 2)", Engine.calls().get(2));
    }
}
