/*
 * Play Games stand-in (a sign-in service is not rebuilt): data as a query returns it.
 */
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    private final T m_data;

    AnnotatedData(T data) {
        m_data = data;
    }

    public T get() {
        return m_data;
    }
}
