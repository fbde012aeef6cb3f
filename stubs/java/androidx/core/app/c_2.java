/*
 * Stand-in for the androidx activity options wrapper under the short name the code calls.
 */
package androidx.core.app;

import android.app.ActivityOptions;
import android.os.Bundle;

public class c_2 {
    private final ActivityOptions m_options;

    public c_2(ActivityOptions options) {
        m_options = options;
    }

    /** The options as the Bundle that startActivity takes. */
    public Bundle b() {
        return m_options.toBundle();
    }
}
