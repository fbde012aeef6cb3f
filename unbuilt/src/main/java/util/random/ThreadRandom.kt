package util.random

import java.util.Random

class ThreadRandom : PlatformRandom() {

    private val threadLocal = ThreadRandomHolder()

    /**
     * Each thread gets its own Random, created on first access from that thread.
     */
    override val impl: Random
        get() = threadLocal.get()

    // Keeps a separate Random instance for each thread
    private class ThreadRandomHolder : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
