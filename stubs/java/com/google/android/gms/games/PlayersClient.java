/*
 * Play Games stand-in (a sign-in service is not rebuilt): the signed-in player.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    private final PlayGames.Service m_service;

    PlayersClient(PlayGames.Service service) {
        m_service = service;
    }

    public Task<String> getCurrentPlayerId() {
        synchronized (PlayGames.class) {
            if (!m_service.signedIn) {
                return Task.forException(new IllegalStateException("Not signed in"));
            }
            // Always the fixed id local-player here.
            return Task.forResult(m_service.playerId);
        }
    }
}
