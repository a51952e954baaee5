/*
 * Starts and stops a loader that hands loaded job items to listeners.
 */
package app.network

import com.zenlenix.hcs.ui.model.NewJobListItem

interface JobListLoader {
    fun start()
    fun stop()
    fun addListener(listener: JobLoadListener?)

    interface JobLoadListener {
        fun onJobLoaded(job: NewJobListItem)
    }
}
