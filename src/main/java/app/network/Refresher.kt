/*
 * Start and stop contract whose listener is a functional interface, so a lambda can serve as one.
 */
package app.network

interface Refresher {
    fun start()
    fun stop()
    fun addListener(listener: RefreshListener?)
    fun interface RefreshListener {
        fun onRefresh()
    }
}
