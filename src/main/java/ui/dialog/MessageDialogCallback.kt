/*
 * Callbacks for error, message, confirm, cancel and dismiss dialog events.
 */
package ui.dialog

interface MessageDialogCallback {
    fun onError(error: Throwable)
    fun onMessage(message: String, title: String)

    fun onConfirm()
    fun onCancel()
    fun onDismiss()
}
