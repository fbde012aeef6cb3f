/*
 * Collects manager options through chained setters and turns them into an AdManager. build
 * resolves a ContextService, and createManager picks the result. Outside the main process, or for
 * a missing ID, it returns a PlaceholderManager. It returns the live manager already registered
 * under the same casId, if there is one. Otherwise it creates a new MediationManagerImpl that
 * receives this builder.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.util.Log
import ads.core.AdFlow
import ads.core.AdManager
import ads.core.AdType
import ads.core.AdUnit
import ads.core.MediationListener
import ads.sdk.AdSdk
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.sdk.ProcessChecker

internal class MediationManagerBuilder : AdSdk.MediationBuilder {

    private var contextService: ContextService? = null
    private var demoMode = false
    private var casId = ""
    private var appId: String? = null
    /**
     * Bit mask of requested ad types. setAdTypes replaces it with the OR of each type's flag, so
     * calling it with no types leaves 0.
     */
    private var adTypeMask = 7
    private var listener: MediationListener? = null
    private var flow: AdFlow? = null
    private var sdkVersion: String? = null
    private val extras = HashMap<String, Any>()

    var mediationId = ""

    override fun setAdTypes(vararg types: AdType): AdSdk.MediationBuilder {
        adTypeMask = 0
        for (type in types) {
            adTypeMask = adTypeMask or type.toFlag()
        }
        return this
    }

    override fun setDemoMode(enabled: Boolean): AdSdk.MediationBuilder {
        demoMode = enabled
        return this
    }

    override fun setListener(listener: MediationListener): AdSdk.MediationBuilder {
        this.listener = listener
        return this
    }

    override fun withCasId(id: String): AdSdk.MediationBuilder {
        casId = id
        return this
    }

    override fun build(context: Context): AdManager {
        return createManager(Services.getContextService(context))
    }

    override fun withFlow(flow: AdFlow): AdSdk.MediationBuilder {
        this.flow = flow
        return this
    }

    fun createManager(contextService: ContextService): AdManager {
        val app = contextService.getApplication()

        // In any other process, debug mode is switched off and one adapter's second-process init
        // is tried with its errors ignored. An inert placeholder is then returned, so no mediation
        // starts there.
        if (!ProcessChecker.isMainProcess(app)) {
            Log.d(
                "CAS.AI",
                "Second process initialized!\nThe second process could be created by services such as Yandex App Metric.\nThe code in the Application.onCreate() method runs for each processes.\nMake sure the third party libraries is initialized in the main process only."
            )
            Services.debugMode = false
            try {
                Services.adapters.getAdapter("Yandex").initMainFromSecondProcess(app)
            } catch (e: Throwable) {
                // Ignored
            }
            return PlaceholderManager(casId)
        }
        // Stored only after the process check, so the placeholder path leaves it null.
        this.contextService = contextService

        // An empty ID becomes "demo" in demo mode. Otherwise it throws when no listener is set, or
        // reports an error result to the listener and returns a placeholder.
        if (casId.isEmpty()) {
            if (!demoMode) {
                Log.e("CAS.AI", "The CAS ID cannot be empty." +
                        " You can use .withCasId(BuildConfig.APPLICATION_ID)" +
                        " to set CAS ID for your application.")
                if (listener == null) {
                    throw RuntimeException(
                        "The CAS ID cannot be empty. You can use .withCasId(BuildConfig.APPLICATION_ID)" +
                                " to set CAS ID for your application."
                    )
                }
                val errorManager = PlaceholderManager("Invalid")
                listener?.onInitialized(AdUnit("Not registered ID", errorManager, null, false))
                return errorManager
            }
            casId = "demo"
        }

        // An entry whose get() returns null counts as absent. For a live manager, the listener is
        // called at once if it has initialized; otherwise the listener is added to its
        // initListeners.
        val activeInstance = Services.managers[casId]?.get()
        if (activeInstance != null) {
            if (Services.debugMode) {
                Log.d("CAS.AI", "MediationManager with ID $casId already initialized")
            }
            listener?.also {
                if (activeInstance.initialized) {
                    it.onInitialized(activeInstance.createInitResult())
                } else {
                    activeInstance.initListeners.add(it)
                }
            }
            return activeInstance
        }
        return MediationManagerImpl(this)
    }

    //region Getters

    fun getCasId(): String = casId

    fun getListener(): MediationListener? = listener

    fun getAdTypeMask(): Int = adTypeMask

    //endregion

}
