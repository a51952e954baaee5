/*
 * Supplies the calling thread's shared ThreadLocalRandom as the RandomBase generator.
 */
package random2

import random.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomBase() {
    override fun createRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
