/*
 * Stand-in for the ad SDK's consent flow settings.
 */
package ads.core;

import android.content.Context;

public final class AdFlow {
    public interface DismissListener {
        void onDismiss(int status);
    }

    /** Status given to the dismiss listener when no consent form has to be shown. */
    public static final int STATUS_NOT_REQUIRED = 0;

    private final boolean m_enabled;
    private DismissListener m_dismissListener;

    public AdFlow(boolean enabled) {
        m_enabled = enabled;
    }

    /** The context a consent form would be shown in; no form is shown here. */
    public AdFlow withUiContext(Context context) {
        return this;
    }

    public AdFlow withDismissListener(DismissListener listener) {
        m_dismissListener = listener;
        return this;
    }

    /** No consent form is had here: an enabled flow is dismissed at once as not required. */
    public void run() {
        if (m_enabled && m_dismissListener != null) {
            m_dismissListener.onDismiss(STATUS_NOT_REQUIRED);
        }
    }
}
