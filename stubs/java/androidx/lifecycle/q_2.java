/*
 * Stand-in for the androidx lifecycle registry under the short name the code calls: it holds the
 * state that its owner sets.
 */
package androidx.lifecycle;

public class q_2 extends g_2 {
    private volatile b_2 m_state = b_2.INITIALIZED;

    /** The owner is told of nothing: no observers are kept. */
    public q_2(o_2 owner) {
    }

    /** Moves the owner to the given state. */
    public void n(b_2 state) {
        m_state = state;
    }

    @Override
    public b_2 b() {
        return m_state;
    }
}
