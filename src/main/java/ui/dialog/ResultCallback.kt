/*
 * Receives a possibly null string result, and a separate close notification.
 */
package ui.dialog

interface ResultCallback {
    fun onResult(result: String?)
    fun onClose()
}
