package random

import java.util.Random

/**
 * A random source over a java.util.Random: subclasses say where that Random comes from.
 */
abstract class RandomBase : RandomSource() {

    open fun createRandom(): Random = Random()

    open fun getRandom(): Random = createRandom()

    override fun nextInt(): Int = getRandom().nextInt()
}
