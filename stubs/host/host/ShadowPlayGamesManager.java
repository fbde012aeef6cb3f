/*
 * Host stand-in: the engine's side of PlayGamesManager's native methods.
 */
package host;

import com.brararia.google.common.PlayGamesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlayGamesManager.class)
public class ShadowPlayGamesManager {
    @Implementation
    protected static void loginStarted() {
        Engine.call("loginStarted");
    }

    @Implementation
    protected static void loginFinished(int loginResult) {
        Engine.call("loginFinished", loginResult);
    }

    @Implementation
    protected static void scoreSummaryReady(String leaderboardId, int rank) {
        Engine.call("scoreSummaryReady", leaderboardId, rank);
    }

    @Implementation
    protected static void serverTokenReady(String token) {
        Engine.call("serverTokenReady", token);
    }
}
