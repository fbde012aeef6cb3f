/*
 * Stand-in for the ad SDK's mediation manager. No ad network is reached: a load succeeds for each
 * ad type the manager was built with, and a show plays the loaded ad at once. Loads happen on
 * request and, unless the loading type is manual (5), by themselves after initialization and after
 * each show. Every event is delivered on the main thread.
 */
package ads.core;

import android.app.Activity;

import com.velvovik.internal.content.CallbackTask;
import com.velvovik.sdk.base.MainThreadHandler;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import adsdk.AdSdk;

public final class AdManager {
    private static final int MANUAL_LOADING = 5;
    private static final int SHOWN_AND_PAID = 7;
    private static final int SHOWN = 5;
    private static final int COMPLETE = 1;
    private static final int CLOSED = 2;
    private static final int SHOW_FAILED = 3;

    private final String m_casId;
    private final Set<AdType> m_types;
    private final Set<AdType> m_loaded = EnumSet.noneOf(AdType.class);
    private final Collection<AdLoadCallback> m_loadCallbacks = new CopyOnWriteArrayList<>();

    public AdManager(String casId, Set<AdType> types) {
        m_casId = casId;
        m_types = types;
    }

    public Collection<AdLoadCallback> getOnAdLoadEvent() {
        return m_loadCallbacks;
    }

    /** Called by the builder on the main thread once initialization is done. */
    public void onInitialized() {
        for (AdType type : m_types) {
            loadIfAutomatic(type);
        }
    }

    public boolean isInterstitialReady() {
        return isReady(AdType.Interstitial);
    }

    public boolean isRewardedReady() {
        return isReady(AdType.Rewarded);
    }

    public void loadInterstitial() {
        load(AdType.Interstitial);
    }

    public void loadRewarded() {
        load(AdType.Rewarded);
    }

    public void showInterstitial(Activity activity, AdCallback callback) {
        show(AdType.Interstitial, callback);
    }

    public void showRewarded(Activity activity, AdCallback callback) {
        show(AdType.Rewarded, callback);
    }

    private synchronized boolean isReady(AdType type) {
        return m_loaded.contains(type);
    }

    private void load(final AdType type) {
        MainThreadHandler.post(() -> {
            boolean enabled = m_types.contains(type);
            synchronized (this) {
                if (enabled) {
                    m_loaded.add(type);
                }
            }
            for (AdLoadCallback callback : m_loadCallbacks) {
                if (enabled) {
                    callback.onAdLoaded(type);
                } else {
                    callback.onAdFailedToLoad(type, "Ad type not enabled for " + m_casId);
                }
            }
        });
    }

    private void loadIfAutomatic(AdType type) {
        if (AdSdk.settings.getLoadingType() != MANUAL_LOADING) {
            load(type);
        }
    }

    private void show(AdType type, AdCallback callback) {
        synchronized (this) {
            if (!m_loaded.remove(type)) {
                new CallbackTask(callback).post(SHOW_FAILED, "Ad not ready");
                return;
            }
        }
        AdImpression impression = new AdImpression(m_casId);
        new CallbackTask(callback).post(type == AdType.Rewarded ? SHOWN_AND_PAID : SHOWN, impression);
        new CallbackTask(callback).post(COMPLETE, impression);
        new CallbackTask(callback).post(CLOSED, impression);
        loadIfAutomatic(type);
    }
}
