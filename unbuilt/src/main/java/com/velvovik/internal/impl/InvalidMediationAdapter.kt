/*
 * Stands in for an adapter that cannot be used: it reports fixed "Invalid" versions, takes state
 * 52 and the given error message at construction, and initMain always throws o_2.
 */
package com.velvovik.internal.impl

import ca.o_2
import com.velvovik.mediation.AdapterInfo
import com.velvovik.mediation.MediationAdapter

internal class InvalidMediationAdapter(network: String, error: String) : MediationAdapter(network) {

    override val versionAndVerify: String
        get() = "Invalid"

    override val requiredVersion: String
        get() = ""

    override val adapterVersion: String
        get() = "Invalid"

    override val verifyError: String
        get() = "Invalid"

    init {
        state = 52
        errorMessage = error
    }

    override fun initMain() {
        throw o_2("Invalid")
    }

    override fun prepareSettings(network: AdapterInfo) {}

}
