package app.network

/**
 * Observer declares no methods, so any implementing type can be added as an observer.
 */
interface EventSource {
    fun start()
    fun stop()
    fun addObserver(observer: Observer?)

    interface Observer
}
