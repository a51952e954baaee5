package flow

import channel.ChannelFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlin.coroutines.CoroutineContext

/**
 * A channel flow's settings: the context it runs in, its buffer and what a full buffer does.
 */
abstract class BaseChannelFlow<T>(
    val context: CoroutineContext,
    val capacity: Int,
    val onBufferOverflow: BufferOverflow
) : ChannelFlow<T> {
    override fun toString(): String = "context=$context, capacity=$capacity, onBufferOverflow=$onBufferOverflow"
}
