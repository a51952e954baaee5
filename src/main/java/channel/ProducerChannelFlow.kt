/*
 * Supplies defaults for BlockChannelFlow so a block alone is enough: no extra context, the kotlinx
 * default buffered capacity, and suspending the sender when that buffer is full.
 */
package channel

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class ProducerChannelFlow<T>(
        private val block2: suspend ProducerScope<T>.() -> Unit,
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = Channel.BUFFERED,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : BlockChannelFlow<T>(
        block2,
        context,
        capacity,
        onBufferOverflow
)
