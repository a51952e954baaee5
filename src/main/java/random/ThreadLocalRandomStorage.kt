/*
 * Gives each thread its own Random, created on first access.
 */
package random

import java.util.Random

internal class ThreadLocalRandomStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}

internal fun defaultSource(): RandomSource = ThreadLocalRandomSource()
