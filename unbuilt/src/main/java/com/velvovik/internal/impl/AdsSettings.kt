/*
 * Holds ad settings. Its getters turn unset (-1) intervals into 0 and an unset load mode into 2,
 * while setters and applyRemoteSettings fill the values in. applyRemoteSettings copies each remote
 * interval that is not negative and records each change as a bit in changeFlags. It then saves or
 * restores the load mode through shared preferences. Debug logs are written only when
 * Services.debugMode is on.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.util.Log
import ads.core.AdSettings
import com.velvovik.internal.ErrorLog
import com.velvovik.internal.RemoteSettings
import com.velvovik.internal.SettingsProvider
import com.velvovik.internal.consent.DebugLog
import com.velvovik.internal.services.Services

internal class AdsSettings : AdSettings, SettingsProvider {

    override val tags: MutableSet<String> = HashSet()

    override val name: String get() = "AdsSettings"

    /**
     * Null means no decision yet: isAdsAllowed treats null like true, and only false blocks ads.
     */
    @JvmField
    var adsAllowed: Boolean? = null
    @JvmField
    var initialized = false
    @JvmField
    var bannerRefreshInterval = -1
    private var interstitialInterval = -1
    private var trialAdFreeInterval = -1
    private var loadMode = -1
    /**
     * Bit 0b1 is banner refresh, 0b10 the interstitial interval and 0b100 the trial ad-free
     * interval; this class only ever sets bits.
     */
    @JvmField
    var changeFlags = 0

    override val debugMode: Boolean
        get() = Services.debugMode

    override fun getInterstitialInterval(): Int {
        return interstitialInterval.coerceAtLeast(0)
    }

    override fun getTrialAdFreeInterval(): Int {
        return trialAdFreeInterval.coerceAtLeast(0)
    }

    override fun setLoadMode(value: Int) {
        loadMode = value
        if (Services.debugMode) DebugLog.log("AdsSettings", ": ", "Loading mode = ${
            if (value == 5) {
                "Manual"
            } else
                "Auto cache $value"
        }", Log.DEBUG, "CAS.AI")
    }

    override fun getLoadMode(): Int {
        // Any negative value yields 2, for example -1 when never set or when nothing was stored in
        // preferences; non-negative values come back unchanged.
        return if (loadMode < 0) 2 else loadMode
    }

    override fun setTaggedAudience(value: Int) {
        if (Services.debugMode) {
            val msg = when (value) {
                0 -> "Undefined"
                1 -> "Children"
                2 -> "NOT Children"
                else -> "$value (Invalid value ignored)"
            }
            DebugLog.log("AdsSettings", ": ", "Tagged Audience = $msg", Log.DEBUG, "CAS.AI")
        }
        // Values outside 0..2 are only logged and leave the current targeting audience as it was.
        if (value in 0..2)
            Services.targeting.taggedAudience = value
    }

    override fun isAdsAllowed(): Boolean {
        return adsAllowed != false
    }

    override fun isInitialized(): Boolean = initialized

    fun applyRemoteSettings(data: RemoteSettings) {
        // Does nothing when no context is available; any exception while reading or editing
        // preferences is logged rather than thrown.
        Services.contextService.getContextOrNull()?.apply {
            try {
                val prefs = getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)
                val editor = prefs.edit()

                // Negative values are skipped, so a remote 0 still overrides the current interval.
                if (data.bannerRefreshInterval > -1) {
                    bannerRefreshInterval = data.bannerRefreshInterval
                    changeFlags = changeFlags or 0b1
                    if (Services.debugMode) Log.println(
                        Log.DEBUG, "CAS.AI",
                        "AdsSettings [Remote Settings] " + "Banner Ads refresh interval changed to " + data.bannerRefreshInterval + " sec"
                    )
                }

                if (data.interstitialInterval > -1) {
                    interstitialInterval = data.interstitialInterval
                    changeFlags = changeFlags or 0b10
                    if (Services.debugMode) Log.println(
                        Log.DEBUG, "CAS.AI",
                        "AdsSettings [Remote Settings] " + "Interstitial Ads interval changed to " + data.interstitialInterval + " sec"
                    )
                }

                if (data.trialAdFreeInterval > -1) {
                    trialAdFreeInterval = data.trialAdFreeInterval
                    changeFlags = changeFlags or 0b100
                    if (Services.debugMode) Log.println(
                        Log.DEBUG, "CAS.AI",
                        "AdsSettings [Remote Settings] " + "Trial Ad Free interval changed to " + data.trialAdFreeInterval + " sec"
                    )
                }

                // A load mode set locally wins and is saved for later launches. Otherwise the
                // saved one is restored, and it stays -1 if none was stored.
                val loadMode = loadMode
                if (loadMode > -1) {
                    editor.putInt("pref_load_mode", loadMode)
                } else {
                    this@AdsSettings.loadMode =
                        prefs.getInt("pref_load_mode", -1)
                }
                editor.apply()
            } catch (t: Throwable) {
                ErrorLog.log(t, "Edit CAS Prefs failed: ", "CAS.AI", t)
            }
        }
    }
}
