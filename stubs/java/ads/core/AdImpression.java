/*
 * Stand-in for the ad SDK's impression: which network showed the ad.
 */
package ads.core;

public final class AdImpression {
    private final String m_network;

    public AdImpression(String network) {
        m_network = network;
    }

    public String getNetwork() {
        return m_network;
    }
}
