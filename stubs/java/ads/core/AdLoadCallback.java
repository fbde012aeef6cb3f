/*
 * Stand-in for the ad SDK's load callback.
 */
package ads.core;

public interface AdLoadCallback {
    void onAdLoaded(AdType type);

    void onAdFailedToLoad(AdType type, String message);
}
