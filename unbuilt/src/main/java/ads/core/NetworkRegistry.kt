/*
 * Lists the known network names, reports which of them the networks service says are available,
 * and maps each name to an adapter version and an adapter name. Every property is a getter that
 * builds a new array, list or map on each read. Callers may therefore change what they get without
 * affecting later reads. The registry keeps no state of its own.
 */
package ads.core

import com.velvovik.internal.services.Services

object NetworkRegistry {
    // Associated names for network modules.
    @JvmStatic
    val networkNames: Array<String>
        get() = arrayOf(
            "AdMob",
            "Vungle",
            "Kidoz",
            "Chartboost",
            "Unity",
            "AppLovin",
            "SuperAwesome",
            "StartIO",
            "CASExchange",
            "Facebook",
            "InMobi",
            "DTExchange",
            "",
            "PSVTarget",
            "IronSource",
            "Yandex",
            "HyprMX",
            "",
            "Smaato",
            "Bigo",
            "Ogury",
            "Madex",
            "LoopMe",
            "Mintegral",
            "Pangle",
    )

    // Checks whether the network is supported.
    @JvmStatic
    fun isSupported(network: String): Boolean {
        // Availability is answered entirely by the networks service, and no result is cached here.
        return Services.networks.isAvailable(network)
    }

    // A list of networks installed in the application.
    @JvmStatic
    val installedNetworks: List<String>
        get() {
            val nameList: MutableList<String> = ArrayList()
            // Keeps the order of networkNames, so the result is a subsequence of it, and each read
            // calls isSupported once per entry.
            for (networkName in networkNames) {
                if (isSupported(networkName)) {
                    nameList.add(networkName)
                }
            }
            return nameList
        }

    /**
     * Keys are network names, and some, such as myTarget, are absent from networkNames, so
     * installedNetworks never reports them.
     */
    @JvmStatic
    val adapterVersions: HashMap<String, String>
        get() = hashMapOf(
                "AdMob" to "23.6.0.0",
                "Vungle" to "7.4.3.0",
                "Kidoz" to "9.1.2.0",
                "Chartboost" to "9.8.3.0",
                "Unity" to "4.13.2.0",
                "AppLovin" to "13.1.0.0",
                "SuperAwesome" to "9.4.0.0",
                "Facebook" to "6.19.0.0",
                "InMobi" to "10.8.0.0",
                "myTarget" to "5.20.1.0",
                "PSVTarget" to "3.9.10",
                "IronSource" to "8.7.0.0",
                "Yandex" to "27.9.0.0",
                "DTExchange" to "8.3.6.0",
                "Mintegral" to "16.9.51.0",
                "Pangle" to "6.5.0.4",
                "HyprMX" to "6.4.2.0",
                "Smaato" to "22.7.1.0",
                "StartIO" to "5.1.0.0",
                "Bigo" to "5.1.0.0",
                "Madex" to "1.6.0.0",
                "Ogury" to "5.8.0.0",
                "CASExchange" to "3.9.10",
                "PSVTarget" to "3.9.10"
        )

    /**
     * Only names whose adapter name differs are mapped here, and any other input, including an
     * unknown one, is returned unchanged.
     */
    @JvmStatic
    fun toAdapterName(net: String): String = when (net) {
        "AdMob" -> "GoogleAds"
        "Facebook" -> "AudienceNetwork"
        "Vungle" -> "LiftoffMonetize"
        "Yandex" -> "YandexAds"
        "Unity" -> "UnityAds"
        "myTarget" -> "MyTarget"
        "PSVTarget" -> "CrossPromo"
        else -> net
    }
}
