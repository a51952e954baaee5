package random

import java.util.Random

/*
 * Random source backed by a per-thread java.util.Random instance.
 */
internal class ThreadLocalRandomSource : RandomBase() {
    /**
     * Fetched on each call, not cached in a field, so the instance follows the calling thread.
     */
    private val storage = ThreadLocalRandomStorage()
    public override fun getRandom(): Random = storage.get()
}
