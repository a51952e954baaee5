/*
 * Message dialog callbacks with an added retry action.
 */
package ui.dialog

interface RetryDialogCallback : MessageDialogCallback {
    fun onRetry()
}
