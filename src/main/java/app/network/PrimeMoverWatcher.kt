/*
 * Starts and stops a watcher that passes PrimeMoverEntity changes to listeners; addListener
 * accepts null.
 */
package app.network

import com.zenlenix.hcs.entity.PrimeMoverEntity

interface PrimeMoverWatcher {
    fun start()
    fun stop()
    fun addListener(listener: PrimeMoverListener?)

    interface PrimeMoverListener {
        fun onPrimeMoverChanged(entity: PrimeMoverEntity)
    }
}
