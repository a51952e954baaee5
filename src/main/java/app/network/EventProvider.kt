package app.network

interface EventProvider {
    fun start()
    fun stop()
    fun addListener(listener: Listener?)

    /**
     * Listener declares no methods; it only serves as the type accepted by addListener.
     */
    interface Listener
}
