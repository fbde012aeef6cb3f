/*
 * Stand-in for the androidx lifecycle under the short name the code calls: the states, in order,
 * and the current one.
 */
package androidx.lifecycle;

public abstract class g_2 {
    public enum b_2 {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    /** The current state. */
    public abstract b_2 b();
}
