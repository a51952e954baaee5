package ui.dialog

interface MessageDialogCallback {
    fun onError(error: Throwable)
    /**
     * title may be null; message becomes an empty string, not null, when omitted.
     */
    fun showMessageDialog(title: String?, message: String? = "")

    fun onConfirm()
    fun onCancel()
    fun onDismiss()
}
