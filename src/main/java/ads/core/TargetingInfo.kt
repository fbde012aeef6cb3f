/*
 * Holds targeting values that start at zero, null or false; all but location can be set only
 * inside this class.
 */
package ads.core

import android.location.Location

class TargetingInfo {
    companion object {}

    var sessionCount: Int = 0
        private set
    var level: Int = 0
        private set
    var label: String? = null
        private set
    var location: Location? = null
    var keywords: Set<*>? = null
        private set
    var enabled = false
        private set
}
