/*
 * Hands out request codes and holds the callbacks for each code until the permission result
 * arrives; registerCallbacks must run before takeCallbacks for a code.
 */
package app.permission

import java.util.concurrent.atomic.AtomicInteger

internal object PermissionCallbackRegistry {
    /**
     * Codes start at 100 and rise by one per registration, e.g. 100, 101, 102.
     */
    private val requestCodeCounter = AtomicInteger(100)
    private val callbacksByCode: MutableMap<Int, PermissionCallbacks> = mutableMapOf()

    fun registerCallbacks(callbacks: PermissionCallbacks): Int {
        val requestCode = requestCodeCounter.getAndIncrement()
        callbacksByCode[requestCode] = callbacks
        return requestCode
    }

    fun takeCallbacks(requestCode: Int): PermissionCallbacks? {
        val callbacks = callbacksByCode[requestCode]
        // Removal makes each registration usable once; a second take for the same code returns
        // null.
        callbacksByCode.remove(requestCode)
        return callbacks
    }
}
