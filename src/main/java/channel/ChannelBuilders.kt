/*
 * Public entry points that delegate to internal factories and expose only the ChannelFlow type.
 */
package channel

import kotlinx.coroutines.channels.ProducerScope

fun <T> channelFlow(block: suspend ProducerScope<T>.() -> Unit): ChannelFlow<T> = createChannelFlow(block)

fun <T> valueChannel(value: T): ChannelFlow<T> = createValueChannel(value)
