/*
 * An inert AdManager for cases where no real manager may run. It keeps the given ID and a fresh
 * ManagerSettings, is never initialized or ready, and ignores load, show and lifecycle calls.
 */
package com.velvovik.internal.impl

import android.app.Activity
import ads.core.AdCallback
import ads.core.AdManager
import com.velvovik.sdk.base.ManagerSettings

internal class PlaceholderManager(
    override val managerId: String
) : AdManager {

    override val settings: ManagerSettings = ManagerSettings()

    override fun isInitialized(): Boolean = false
    override fun pause() {}
    override fun resume() {}

    override fun isReady(): Boolean = false
    override fun loadAd(activity: Activity, callback: AdCallback?) {}
    override fun showAd(activity: Activity, callback: AdCallback?) {}
}
