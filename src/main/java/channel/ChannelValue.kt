/*
 * Adds a setValue method to the ChannelFlow contract.
 */
package channel

interface ChannelValue<T> : ChannelFlow<T> {

    fun setValue(value : T)

}
