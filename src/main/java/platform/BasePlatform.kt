package platform

import random.RandomSource

/**
 * What a platform offers; the defaults are the plain JVM's.
 */
open class BasePlatform {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
    }

    open fun createFileSystem(): RandomSource = RandomSource.Default
}
