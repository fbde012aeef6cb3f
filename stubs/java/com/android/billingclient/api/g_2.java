/*
 * Play Billing stand-in (a billing service is not rebuilt): the result of a call, its response code (0 is OK, 1 is user-cancelled) and message.
 */
package com.android.billingclient.api;

public final class g_2 {
    private final int m_code;
    private final String m_message;

    public g_2(int code, String message) {
        m_code = code;
        m_message = message;
    }

    /** The response code. */
    public int b() {
        return m_code;
    }

    /** The debug message. */
    public String a() {
        return m_message;
    }
}
