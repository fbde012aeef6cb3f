/*
 * Bundles an ad unit id with its manager, network and enabled flag.
 */
package ads.core

class AdUnit(
    val adUnitId: String?,
    private val manager: AdManager,
    private val network: String?,
    private val enabled: Boolean
)
