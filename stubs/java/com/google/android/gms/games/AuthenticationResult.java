/*
 * Play Games stand-in (a sign-in service is not rebuilt): whether the player is signed in.
 */
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean m_authenticated;

    AuthenticationResult(boolean authenticated) {
        m_authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return m_authenticated;
    }
}
