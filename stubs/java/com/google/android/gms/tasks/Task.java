/*
 * Stand-in for Play services' task (part of the Play Games stand-in): a result or a failure that is
 * known at once, handed to each listener on the main thread, as the real tasks do.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private final T m_result;
    private final Exception m_exception;

    private Task(T result, Exception exception) {
        m_result = result;
        m_exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return m_exception == null;
    }

    /** The result; throws when the task failed. */
    public T getResult() {
        if (m_exception != null) {
            // Play services throws RuntimeExecutionException here for a failed task; this stub
            // wraps the failure in IllegalStateException instead.
            throw new IllegalStateException(m_exception);
        }
        return m_result;
    }

    public Exception getException() {
        return m_exception;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
