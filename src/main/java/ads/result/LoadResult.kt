/*
 * Models a loaded result carrying an id and JSON data; Ready is the only implementation, and
 * Factory.create always builds one.
 */
package ads.result

import org.json.JSONObject

/**
 * Sealed interface for content loading result.
 */
sealed interface LoadResult {

    companion object Factory {
        fun create(id: String, data: JSONObject): LoadResult {
            return Ready(id, data)
        }
    }

    val id: String
    val data: JSONObject

    data class Ready(
        override val id: String,
        override val data: JSONObject
    ) : LoadResult
}
