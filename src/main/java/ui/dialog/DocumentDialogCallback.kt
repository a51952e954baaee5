/*
 * Message dialog callbacks plus delivery of a document list to show.
 */
package ui.dialog

import com.zenlenix.hcs.entity.DocumentEntity

interface DocumentDialogCallback : MessageDialogCallback {
    fun showDocuments(documents: List<DocumentEntity>)
}
