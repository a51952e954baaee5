package random

import java.io.Serializable

/**
 * The base class for random number sources. Its companion [Default]
 * delegates to the platform's default source.
 */
abstract class RandomSource {

    public abstract fun nextInt(): Int

    companion object Default : RandomSource(), Serializable {
        /**
         * Resolved once, when the companion is initialised. Every nextInt delegates to that one
         * source.
         */
        private val platformDefault: RandomSource = defaultSource()

        override fun nextInt(): Int = platformDefault.nextInt()
    }
}
