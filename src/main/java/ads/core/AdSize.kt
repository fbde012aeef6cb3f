/*
 * Describes an ad slot in density-independent units, converts it to pixels and picks the first
 * standard size that fits inside it; equality and hashing ignore the type flag.
 */
package ads.core

import android.content.Context

class AdSize private constructor(
    val width: Int,
    val height: Int,
    private val type: Int
) {

    fun getWidthPx(context: Context): Int {
        // Adds 0.5 before truncating to round to the nearest pixel: 45 at density 1.5 gives 67.5 +
        // 0.5, which becomes 68.
        return (width * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getHeightPx(context: Context): Int {
        return (height * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    val isKindTwo: Boolean
        get() = type == 2
    val isKindThree: Boolean
        get() = type == 3
    /**
     * Order matters: 728x90 fails the 250 height, so LEADERBOARD wins, while 310x60 fits none and
     * gets null.
     */
    fun findBestFit(): AdSize? {
        val listSize = arrayOf(MEDIUM_RECTANGLE, LEADERBOARD, BANNER)
        for (size in listSize) {
            if (this.width >= size.width && this.height >= size.height) {
                return size
            }
        }
        return null
    }

    override fun hashCode(): Int {
        return this.width * 31 + this.height
    }

    override fun equals(other: Any?): Boolean {
        return other is AdSize && other.width == width && other.height == height
    }

    override fun toString(): String {
        return "($width, $height)"
    }

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50, 0)

        @JvmField
        val LEADERBOARD = AdSize(728, 90, 0)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250, 0)
    }
}
