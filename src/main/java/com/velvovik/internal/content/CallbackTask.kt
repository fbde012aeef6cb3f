/*
 * Delivers one ad event to an AdCallback on the main thread. post stores an event code and payload
 * on the task and hands the task itself to MainThreadHandler when a callback exists; run later
 * maps the code to a callback method. A second post before run executes replaces the stored
 * values.
 */
package com.velvovik.internal.content

import android.util.Log
import ads.core.AdCallback
import ads.core.AdImpression
import ads.core.AdRevenueHandler
import com.velvovik.sdk.base.MainThreadHandler

internal class CallbackTask(val callback: AdCallback?) : Runnable {

    private var type = -1
    private var payload: Any = Unit

    fun post(type: Int, payload: Any) {
        this.type = type
        this.payload = payload
        if (callback != null) MainThreadHandler.post(this)
    }

    override fun run() {
        callback?.dispatch(type, payload)
    }

    companion object {

        /**
         * Codes 4 and 7 recurse to send two events in order. Any exception, including a failed
         * payload cast, is logged with its code and swallowed.
         */
        private fun AdCallback.dispatch(type: Int, payload: Any?) {
            try {
                when (type) {
                    0 -> onClicked()
                    1 -> onComplete()
                    2 -> onClosed()
                    3 -> onShowFailed(payload as String)
                    // Show failed, then closed
                    4 -> {
                        dispatch(3, payload)
                        dispatch(2, payload)
                    }
                    5 -> onShown(payload as AdImpression)
                    6 -> (this as? AdRevenueHandler)
                        ?.onAdRevenuePaid(payload as AdImpression)
                    // Shown, then revenue paid
                    7 -> {
                        dispatch(5, payload)
                        dispatch(6, payload)
                    }
                }
            } catch (e: Throwable) {
                Log.e("CAS.AI", "Callback: $type: ${e.javaClass.name}", e)
            }
        }
    }
}
