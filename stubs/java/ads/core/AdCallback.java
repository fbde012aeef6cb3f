/*
 * Stand-in for the ad SDK's show callback; CallbackTask dispatches to it.
 */
package ads.core;

public interface AdCallback {
    void onShown(AdImpression impression);

    void onShowFailed(String error);

    void onClicked();

    void onComplete();

    void onClosed();
}
