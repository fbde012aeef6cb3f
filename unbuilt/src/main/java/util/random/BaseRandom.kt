package util.random

import platform.Platform
import java.io.Serializable

/**
 * The base class for random number generators.
 */
public abstract class BaseRandom {

    /**
     * Returns an `Int` value with at most the [bitCount] number of bits set to one
     * and all other bits set to zero.
     */
    public abstract fun nextBits(bitCount: Int): Int

    /**
     * Returns a next pseudorandom, uniformly distributed [Int] value
     * from the random number generator's sequence.
     *
     * The generated numbers are uniformly distributed
     * within all the range from [Int.MIN_VALUE] to [Int.MAX_VALUE] inclusive.
     */
    public abstract fun nextRawInt(): Int

    /**
     * Returns an Int number from this random number generator's sequence that is greater than or equal to zero and less than [bound].
     */
    public abstract fun nextIntBounded(bound: Int): Int

    /**
     * Returns a next pseudorandom, uniformly distributed [Long] value
     * from the random number generator's sequence.
     */
    public abstract fun nextRawLong(): Long

    /**
     * Returns the next pseudorandom, uniformly distributed [Long] value
     * from the random number generator's sequence that is greater than or equal to the specified [from] value
     * and is less than the specified [until] value.
     */
    public open fun nextLong(from: Long, until: Long): Long {
        checkRangeBounds(from, until)

        val n: Long = until - from
        if (n > 0) {
            var rnd: Long
            // For a power-of-two span, masked random bits are uniform without any rejection.
            if (-n and n == n) { // i.e., bound is a power of 2
                // low and high 32-bit halves of the bound
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()
                rnd = when {
                    nLow != 0 -> nextBits(fastLog2(nLow)).toLong() and 0xFFFFFFFFL
                    // Example: n = 2^32 gives nLow = 0 and nHigh = 1, so a full unsigned 32-bit
                    // value covers [0, 2^32).
                    nHigh == 1 -> nextRawInt().toLong() and 0xFFFFFFFFL
                    else -> (nextBits(fastLog2(nHigh)).toLong() shl 32) + (nextRawInt().toLong() and 0xFFFFFFFFL)
                }
                return from + rnd
            }
            // Reject over-represented candidates
            do {
                // Shifting right by one keeps bits non-negative, so the remainder stays in [0, n).
                val bits = nextRawLong() ushr 1
                // The check below overflows to negative only for bits in the last, incomplete
                // block of n values; those are redrawn so every remainder is equally likely.
                rnd = bits % n
            } while (bits - rnd + (n - 1) < 0)
            return from + rnd
        } else {
            // With from < until, a non-positive n means until - from overflowed, so the span
            // covers more than half of all Long values and a raw draw succeeds in fewer than two
            // tries on average.
            while (true) {
                val rnd = nextRawLong()
                if (from <= rnd && rnd < until) return rnd
            }
        }
    }

    public companion object Default : BaseRandom(), Serializable {
        private val platform: BaseRandom = Platform.defaultRandom()

        override fun nextBits(bitCount: Int): Int = platform.nextBits(bitCount)

        override fun nextRawInt(): Int = platform.nextRawInt()
        override fun nextIntBounded(bound: Int): Int = platform.nextIntBounded(bound)
        override fun nextRawLong(): Long = platform.nextRawLong()

        /**
         * nextLong is forwarded too, so the platform generator's own version replaces the
         * algorithm above.
         */
        override fun nextLong(from: Long, until: Long): Long = platform.nextLong(from, until)
    }
}
