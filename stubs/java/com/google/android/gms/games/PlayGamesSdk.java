/*
 * Play Games stand-in (a sign-in service is not rebuilt): the SDK's start.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        // The context is ignored.
        PlayGames.service().initialized = true;
    }
}
