/*
 * Starts and stops a sync source that reports status codes to listeners.
 */
package app.network

interface SyncScheduler {
    fun start()

    fun stop()

    fun addListener(listener: SyncListener?)

    interface SyncListener {
        fun onSynced(statusCode: Int)
    }
}
