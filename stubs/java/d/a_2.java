/*
 * Stand-in for the androidx activity result contract under the short name the code calls: how an
 * input becomes an Intent, an optional result known without starting anything, and how the
 * activity's answer is parsed.
 */
package d;

import android.content.Context;
import android.content.Intent;

public abstract class a_2<I, O> {
    public abstract Intent a(Context context, I input);

    /** A result known at once, or null when an activity has to be started. */
    public a_3<O> b(Context context, I input) {
        return null;
    }

    public abstract O c(int resultCode, Intent intent);

    public static final class a_3<T> {
        private final T m_value;

        public a_3(T value) {
            m_value = value;
        }

        public T a() {
            return m_value;
        }
    }
}
