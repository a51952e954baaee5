/*
 * createChannelFlow wraps the block in a ProducerChannelFlow that uses its default context,
 * capacity and overflow settings.
 */
package channel

import kotlinx.coroutines.channels.ProducerScope

internal fun <T> createChannelFlow(
        block: suspend ProducerScope<T>.() -> Unit
) : ChannelFlow<T> {
    return ProducerChannelFlow(block)
}

internal fun <T> createValueChannel(value: T): ChannelFlow<T> {
    return object : ChannelFlow<T> {}
}
