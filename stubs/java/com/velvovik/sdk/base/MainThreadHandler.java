/*
 * Stand-in for the ad SDK's main thread helper: runs a task on the main looper.
 */
package com.velvovik.sdk.base;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {
    private MainThreadHandler() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
