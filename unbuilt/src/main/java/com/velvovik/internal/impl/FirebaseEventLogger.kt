/*
 * Forwards analytics events to Firebase Analytics through reflection. The first call looks up
 * getInstance(Context) and logEvent(String, Bundle) and caches the instance and method; each call
 * then invokes logEvent with the name and bundle.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.os.Bundle
import com.velvovik.internal.services.Services
import com.velvovik.sdk.base.EventSink
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.Method

class FirebaseEventLogger : EventSink.EventLogger {

    private var firebaseInstance: Any? = null
    private var logEventMethod: Method? = null

    override fun logEvent(eventName: String, content: Bundle) {
        // A lookup error, or a null instance failing the !! check, propagates and leaves the cache
        // empty, so the next call tries again.
        if (firebaseInstance == null) {
            firebaseInstance = FirebaseAnalytics::class.java.getMethod(
                "getInstance", Context::class.java
            ).invoke(null, Services.contextService.getContext())!!
            logEventMethod = FirebaseAnalytics::class.java.getMethod(
                "logEvent", String::class.java, Bundle::class.java
            )
        }
        firebaseInstance?.let {
            logEventMethod?.invoke(it, eventName, content)
        }
    }
}
