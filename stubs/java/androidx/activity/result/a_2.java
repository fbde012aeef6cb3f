/*
 * Stand-in for the androidx activity result callback under the short name the code calls.
 */
package androidx.activity.result;

public interface a_2<O> {
    void a(O result);
}
