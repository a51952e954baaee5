/*
 * Starts and stops a source that reports integer progress to listeners.
 */
package app.network

interface UploadController {
    fun start()
    fun stop()
    fun addListener(listener: ProgressListener?)

    interface ProgressListener {
        fun onProgress(progress: Int)
    }
}
