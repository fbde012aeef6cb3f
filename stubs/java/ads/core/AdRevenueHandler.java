/*
 * Stand-in for the ad SDK's show callback that also hears of paid impressions.
 */
package ads.core;

public interface AdRevenueHandler extends AdCallback {
    void onAdRevenuePaid(AdImpression impression);
}
