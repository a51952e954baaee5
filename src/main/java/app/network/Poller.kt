/*
 * Starts and stops a source that reports retry counts to listeners.
 */
package app.network

interface Poller {
    fun start()
    fun stop()
    fun addListener(listener: RetryListener?)

    interface RetryListener {
        fun onRetry(retryCount: Int)
    }
}
