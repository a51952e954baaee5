/*
 * Keeps a producer block alongside the context, capacity and overflow policy, which it forwards
 * unchanged to BaseChannelFlow, and shows that block in its string form.
 */
package channel

import flow.BaseChannelFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.CoroutineContext

internal open class BlockChannelFlow<T>(
        private val block: suspend ProducerScope<T>.() -> Unit,
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
) : BaseChannelFlow<T>(
        context,
        capacity,
        onBufferOverflow
) {
    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
