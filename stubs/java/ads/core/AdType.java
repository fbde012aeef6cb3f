/*
 * Stand-in for the ad SDK's ad types that the code uses.
 */
package ads.core;

public enum AdType {
    Interstitial, Rewarded
}
