/*
 * Stand-in for the ad SDK's entry point: its settings and the manager builder. Initialization
 * always succeeds, on the main thread, after the consent flow (which needs no form here).
 */
package adsdk;

import android.content.Context;

import com.velvovik.sdk.base.MainThreadHandler;

import java.util.Arrays;
import java.util.EnumSet;

import ads.core.AdFlow;
import ads.core.AdManager;
import ads.core.AdType;

public final class AdSdk {
    public static final Settings settings = new Settings();

    private AdSdk() {
    }

    public static ManagerBuilder buildManager() {
        return new ManagerBuilder();
    }

    public static final class Settings {
        private volatile int m_defaultLoadingType = 2;
        private volatile int m_loadingType = -1;
        private volatile boolean m_debugMode = false;

        public void setDefaultLoadingType(int type) {
            m_defaultLoadingType = type;
        }

        public void setLoadingType(int type) {
            m_loadingType = type;
        }

        /** The type set last, or the default when none was set. */
        public int getLoadingType() {
            return m_loadingType < 0 ? m_defaultLoadingType : m_loadingType;
        }

        public boolean getDebugMode() {
            return m_debugMode;
        }
    }

    public interface InitializationListener {
        void onInitialized(InitializationResult result);
    }

    public static final class InitializationResult {
        private final String m_error;

        InitializationResult(String error) {
            m_error = error;
        }

        /** Null on success. */
        public String getError() {
            return m_error;
        }
    }

    public static final class ManagerBuilder {
        private String m_casId = "";
        private final EnumSet<AdType> m_types = EnumSet.noneOf(AdType.class);
        private AdFlow m_consentFlow;
        private InitializationListener m_listener;

        public ManagerBuilder withCasId(String casId) {
            m_casId = casId;
            return this;
        }

        public ManagerBuilder withAdTypes(AdType... types) {
            m_types.clear();
            m_types.addAll(Arrays.asList(types));
            return this;
        }

        /** Every ad of this stand-in is a test ad, so the mode changes nothing. */
        public ManagerBuilder withTestAdMode(boolean testAdMode) {
            return this;
        }

        public ManagerBuilder withConsentFlow(AdFlow flow) {
            m_consentFlow = flow;
            return this;
        }

        public ManagerBuilder withCompletionListener(InitializationListener listener) {
            m_listener = listener;
            return this;
        }

        public AdManager build(Context context) {
            final AdManager manager = new AdManager(m_casId, EnumSet.copyOf(m_types));
            final AdFlow flow = m_consentFlow;
            final InitializationListener listener = m_listener;
            MainThreadHandler.post(() -> {
                if (flow != null) {
                    flow.run();
                }
                if (listener != null) {
                    listener.onInitialized(new InitializationResult(null));
                }
                manager.onInitialized();
            });
            return manager;
        }
    }
}
