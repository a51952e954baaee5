package channel

/**
 * A flow of values that a channel produces.
 */
interface ChannelFlow<T>
