/*
 * Stand-in for the androidx lifecycle owner under the short name the code calls.
 */
package androidx.lifecycle;

public interface o_2 {
    g_2 getLifecycle();
}
