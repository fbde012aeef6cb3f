/*
 * Play Games stand-in (a sign-in service is not rebuilt): sign-in and server tokens.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class GamesSignInClient {
    private final PlayGames.Service m_service;

    GamesSignInClient(PlayGames.Service service) {
        m_service = service;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        synchronized (PlayGames.class) {
            return Task.forResult(new AuthenticationResult(m_service.signedIn));
        }
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (PlayGames.class) {
            if (m_service.signInFails || !m_service.initialized) {
                return Task.forException(new IllegalStateException("Sign-in failed"));
            }
            m_service.signedIn = true;
            return Task.forResult(new AuthenticationResult(true));
        }
    }

    /** A one-time code for the game's server, for a signed-in player. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        synchronized (PlayGames.class) {
            if (m_service.tokenRequestFails || !m_service.signedIn) {
                return Task.forException(new IllegalStateException("Server side access refused"));
            }
            // The code is built from the client id, the fixed player id and a random UUID, unlike
            // the opaque code that Play Games gives.
            return Task.forResult(serverClientId + ":" + m_service.playerId + ":" + UUID.randomUUID());
        }
    }
}
