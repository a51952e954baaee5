package chat

import com.sendbird.android.FileMessage
import com.sendbird.android.UserMessage

/**
 * Clicks and long clicks on the chat rows (app.chat.holder), handled by the chat screen.
 */
interface ChatItemListeners {

    interface ItemClickListener {
        fun onFileMessageClicked(message: FileMessage)

        /** A controller's text message. */
        fun onUserMessageClicked(message: UserMessage)

        /** One of the driver's own text, PDF or service-request messages. */
        fun onItemClick(message: UserMessage)
    }

    interface ItemLongClickListener {
        /** A controller's file; url is the file's address. */
        fun onFileMessageLongClicked(message: FileMessage, position: Int, url: String)

        fun onUserMessageLongClicked(message: UserMessage, position: Int)

        /** One of the driver's files; url is the local file while it uploads, the file's address after. */
        fun onDriverFileMessageLongClicked(message: FileMessage, position: Int, url: String)

        fun onItemLongClick(message: UserMessage, position: Int)
    }
}
