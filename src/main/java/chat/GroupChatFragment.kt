/*
 * Hosts the driver's chat screen. A factory method stores where the chat was opened from and the
 * job in the arguments, then onViewCreated wires the list and buttons and calls loadChannel, which
 * fetches the group channel and the first page of history through loadPreviousMessages.
 * ChatAdapter reads one shared messages list, so each change to it is followed by
 * notifyDataSetChanged. Messages sent from this device are tracked by request id in
 * pendingRequestIds, failedRequestIds and localFiles until onSendResult swaps in the stored
 * message or marks it failed; resend replays a failed one.
 */
package chat

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DialogUtils
import app.chat.holder.DriverMessageHolder
import app.chat.holder.FileMessageHolder
import app.chat.holder.MessageTitleHolder
import app.chat.holder.PdfMessageViewHolder
import app.chat.holder.ServiceRequestViewHolder
import app.chat.holder.TextMessageHolder
import app.chat.holder.UrlMessageViewHolder
import app.network.UserPrefs
import app.photo.PhotoPicker
import app.ui.ext.getOrCreateArguments
import app.ui.ext.hide
import app.ui.ext.inflate2
import app.ui.ext.makeVisible
import app.util.DateUtil
import app.util.UrlPreviewData
import app.util.UrlPreviewUtils
import com.google.gson.Gson
import com.sendbird.android.AdminMessage
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.FileMessage
import com.sendbird.android.FileMessageParams
import com.sendbird.android.GroupChannel
import com.sendbird.android.PreviousMessageListQuery
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.UserMessage
import com.zenlenix.hcs.chat.utils.MediaPlayerActivity
import com.zenlenix.hcs.chat.utils.PhotoViewerActivity
import base.BaseFragment
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.view.activity.BaseActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import io.zenlenix.thailand.dms.prod.R
import java.io.File
import java.util.Locale
import javax.inject.Inject
import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

/**
 * The driver's chat with the controllers: the Sendbird group channel named by the driver's detail
 * id. Messages are listed oldest first, so the newest is at the bottom; the driver sends text
 * (with a link preview when it holds a URL) and photos from the camera or the gallery, whose
 * upload progress reaches the photo rows through [registerProgressListener]. The close button
 * removes the screen and tells the close listener where the chat was opened from. While it shows,
 * the host screen posts no chat notifications (its observingChat is off).
 */
class GroupChatFragment : BaseFragment(), ChatItemListeners.ItemClickListener,
    ChatItemListeners.ItemLongClickListener, PhotoPicker.PermissionCallback,
    UrlPreviewUtils.PreviewListener {

    /** Hears the chat's own events: "loaded" once the messages show, "error" when they can't. */
    interface ChatListener {
        /**
         * Called for the first page's result only, and when the profile or channel is missing;
         * errors on later pages are only logged.
         */
        fun onChatEvent(value: String)
    }

    /** Told when the driver closes the chat; type is where it was opened from (EXT_FROM_TYPE). */
    interface CloseChatListener {
        /**
         * Called right after the fragment's removal is committed, with the fromType string that
         * create stored.
         */
        fun onChatClosed(type: String?)
    }

    /** Upload progress of the photo being sent, in percent. */
    interface ProgressListener {
        /**
         * Called on the main thread with totalBytesSent * 100 / totalBytesToSend, so 200 000 of
         * 800 000 bytes reports 25; a zero total reports 0.
         */
        fun onProgress(progress: Int)
    }

    /**
     * These members are shared by every instance, so the static listeners outlive any one chat;
     * onDestroyView empties progressListeners.
     */
    companion object {
        /**
         * The same key is used to add the handler in onResume and to remove it in onPause, so the
         * handler registered is the one removed.
         */
        private const val CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHAT_SCREEN"
        /**
         * Bundle keys for the values create stores in the fragment's arguments.
         */
        private const val EXT_FROM_TYPE = "EXT_FROM_TYPE"
        private const val EXT_JOB = "EXT_JOB"
        private const val EXT_FROM_NOTIFICATION = "EXT_FROM_NOTIFICATION"
        private const val EXT_FROM_TRUCK_ASSIGNED_POPUP = "EXT_FROM_TRUCK_ASSIGNED_POPUP"
        /**
         * Messages fetched per query.load; paging stops once the query's hasMore() is false.
         */
        private const val PAGE_SIZE = 30

        /**
         * Row view types returned by getItemViewType and mapped to holders in onCreateViewHolder;
         * TYPE_TITLE is also the fallback for any other message class.
         */
        private const val TYPE_TITLE = 0
        private const val TYPE_CONTROLLER_TEXT = 1
        private const val TYPE_CONTROLLER_FILE = 2
        private const val TYPE_DRIVER_TEXT = 3
        private const val TYPE_DRIVER_PDF = 4
        private const val TYPE_SERVICE_REQUEST = 5
        private const val TYPE_DRIVER_FILE = 6

        /** Static: the job screens set it once, in onCreate, for every chat they open. */
        private var closeChatListener: CloseChatListener? = null
        /**
         * Filled through registerProgressListener; every percentage from sendFileMessage goes to
         * each entry, and onDestroyView empties the list.
         */
        private val progressListeners = mutableListOf<ProgressListener>()

        /**
         * The listener is static, so the last caller decides where every later chat's close goes,
         * unless that chat has its own closeListener.
         */
        fun setCloseChatListener(listener: CloseChatListener?) {
            closeChatListener = listener
        }

        fun registerProgressListener(listener: ProgressListener) {
            // Entries stay until onDestroyView clears the whole list, so a listener added twice
            // receives each update twice.
            progressListeners.add(listener)
        }

        /** The chat opened from the job list. */
        fun newInstance(
            fromNotification: Boolean,
            fromTruckAssignedPopUp: Boolean,
            chatListener: ChatListener
        ): GroupChatFragment =
            create("JobList", null, fromNotification, fromTruckAssignedPopUp).also {
                // Only the JobList variants set a chatListener, so the loaded and error events go
                // nowhere for the other two variants.
                it.chatListener = chatListener
            }

        /** The chat opened after a service request; closing it goes to closeListener. */
        fun newInstance(fromNotification: Boolean, closeListener: CloseChatListener): GroupChatFragment =
            create("ServiceRequest", null, fromNotification, false).also {
                // With closeListener set, closeChat uses it instead of the static
                // closeChatListener.
                it.closeListener = closeListener
            }

        /** The chat opened from a job card of the job list. */
        fun newInstanceForJob(
            job: NewJobListItem,
            fromNotification: Boolean,
            fromTruckAssignedPopUp: Boolean,
            chatListener: ChatListener
        ): GroupChatFragment =
            create("JobList", job, fromNotification, fromTruckAssignedPopUp).also {
                it.chatListener = chatListener
            }

        /** The chat opened from a job's details; closing it reloads the job's attachments. */
        fun newInstanceWithJob(
            job: NewJobListItem,
            fromNotification: Boolean,
            fromTruckAssignedPopUp: Boolean
        ): GroupChatFragment = create("JobDetail", job, fromNotification, fromTruckAssignedPopUp)

        /**
         * Every factory method funnels here: fromType becomes the value passed to onChatClosed,
         * and a null job hides the job-code label in onViewCreated.
         */
        private fun create(
            fromType: String,
            job: NewJobListItem?,
            fromNotification: Boolean,
            fromTruckAssignedPopUp: Boolean
        ) = GroupChatFragment().apply {
            getOrCreateArguments().apply {
                putString(EXT_FROM_TYPE, fromType)
                // Bundle accepts a null Parcelable, so for the job-less variants getParcelable
                // later returns null.
                putParcelable(EXT_JOB, job)
                putBoolean(EXT_FROM_NOTIFICATION, fromNotification)
                putBoolean(EXT_FROM_TRUCK_ASSIGNED_POPUP, fromTruckAssignedPopUp)
            }
        }
    }

    /**
     * Supplies the driver profile whose driverDetailId is used as the channel URL.
     */
    @Inject
    lateinit var userManager: UserPrefs

    private var chatListener: ChatListener? = null
    private var closeListener: CloseChatListener? = null

    /**
     * Null until GroupChannel.getChannel answers; the send methods return without sending while it
     * is null.
     */
    private var channel: GroupChannel? = null
    /**
     * Created once the channel arrives; each load returns the page of messages before the last
     * page it returned.
     */
    private var previousQuery: PreviousMessageListQuery? = null
    /**
     * Keeps the scroll listener from starting a second load while one is in flight.
     */
    private var loadingPrevious = false
    /**
     * Marks the first page, which alone hides the progress dialog, reports to chatListener and
     * scrolls to the bottom.
     */
    private var firstPageLoaded = false
    /**
     * Kept oldest first: older pages are inserted at index 0, and new and pending messages are
     * appended. Adapter positions are indices into this list.
     */
    private val messages = mutableListOf<BaseMessage>()

    /** Messages of this device being sent, failed ones, and the local photo of each file sent. */
    private val pendingRequestIds = mutableSetOf<String>()
    private val failedRequestIds = mutableSetOf<String>()
    /**
     * Keyed by request id and kept until the send succeeds, so a failed photo can be resent and
     * its row can show the local file meanwhile.
     */
    private val localFiles = mutableMapOf<String, File>()

    /**
     * At most one dialog at a time, because showProgress dismisses any previous dialog first.
     */
    private var progressDialog: Dialog? = null

    /**
     * As an inner class, the adapter reads messages and the request-id sets directly.
     */
    private val adapter = ChatAdapter()
    private lateinit var easyImage: EasyImage
    /**
     * Built with the fragment itself; it reports permission results here only between onResume and
     * onPause, when its callback is set.
     */
    private val photoPicker = PhotoPicker(this, PhotoPicker.RequestCodes(12, 14, 11, 13))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when there is no container; the fragment then has no view, and
        // onViewCreated is not called.
        return container?.inflate2(R.layout.fragment_group_chat, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.toolbarTitle).setText(R.string.group_chat_title)
        val job = getOrCreateArguments().getParcelable<NewJobListItem>(EXT_JOB)
        view.findViewById<TextView>(R.id.tvChatJob).apply {
            // isNullOrEmpty is true for a null job, so job!! below is reached only with a non-null
            // job.
            if (job?.jobCode.isNullOrEmpty()) {
                hide()
            } else {
                text = job!!.jobCode
                makeVisible()
            }
        }

        val list = view.findViewById<RecyclerView>(R.id.rvChatMessages)
        // stackFromEnd keeps a short list pinned to the bottom of the view, where the newest
        // message sits.
        list.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolled back to the oldest row shown: the page before it is loaded.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
                    loadPreviousMessages()
                }
            }
        })

        view.findViewById<View>(R.id.ivChatSend).setOnClickListener { sendTypedMessage() }
        view.findViewById<View>(R.id.ivChatAttach).setOnClickListener {
            photoPicker.showPickerDialog("attach")
        }
        view.findViewById<View>(R.id.ivChatClose).setOnClickListener { closeChat() }

        // Built here because it needs a Context; onActivityResult checks isInitialized for results
        // that arrive before this line runs.
        easyImage = EasyImage.Builder(requireContext())
            .setChooserType(ChooserType.CAMERA_AND_GALLERY)
            .allowMultiple(false)
            .build()

        // Called after the list and listeners are set up, so the first page's scrollToBottom finds
        // the list.
        loadChannel()
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.observingChat = false
        // The picker hands permission results to this fragment only while it is resumed.
        photoPicker.setCallback(this)
        // The handler is registered on every resume and removed on pause, so this handler does not
        // add messages that arrive while the screen is paused.
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(baseChannel: BaseChannel, message: BaseMessage) {
                // Keeps only this chat's channel and skips a message that is already listed by id,
                // such as one the history query loaded.
                if (baseChannel.url == channel?.url && messages.none { it.messageId == message.messageId }) {
                    messages.add(message)
                    adapter.notifyDataSetChanged()
                    scrollToBottom()
                    // Marked read at once, since the chat is on screen.
                    channel?.markAsRead()
                }
            }

            override fun onReadReceiptUpdated(groupChannel: GroupChannel) {
                if (groupChannel.url == channel?.url) {
                    // Rebinds every row so the holders can redraw read state from the channel they
                    // receive.
                    adapter.notifyDataSetChanged()
                }
            }
        })
        // Null on the first resume, before loadChannel answers; loadChannel then marks the channel
        // read itself.
        channel?.markAsRead()
    }

    override fun onPause() {
        super.onPause()
        (activity as? BaseActivity)?.observingChat = true
        // Stops delivering channel events once the screen is no longer in front.
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID)
        photoPicker.setCallback(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses a dialog that is still showing if the view goes while the channel loads.
        hideProgress()
        // The list is static, so without this it would keep listeners from a destroyed view.
        progressListeners.clear()
        // Clears the shared slot only if it still points here, so a listener set by another screen
        // is not dropped.
        if (UrlPreviewUtils.listener === this) {
            UrlPreviewUtils.listener = null
        }
    }

    private fun loadChannel() {
        // The driver detail id serves as the channel URL; with no profile the chat reports an
        // error and never shows the progress dialog.
        val channelUrl = userManager.getDriverProfile()?.driverDetailId
        if (channelUrl == null) {
            chatListener?.onChatEvent("error")
            return
        }
        showProgress()
        // The callback can come after the fragment is detached, so isAdded is checked before
        // requireActivity is used for the error dialog.
        GroupChannel.getChannel(channelUrl) { groupChannel, e ->
            if (e != null || groupChannel == null) {
                hideProgress()
                chatListener?.onChatEvent("error")
                if (e != null && isAdded) {
                    DialogUtils.showCommonError(requireActivity(), e.localizedMessage ?: "")
                }
                return@getChannel
            }
            channel = groupChannel
            // A fresh query per channel, so paging starts from the newest message.
            previousQuery = groupChannel.createPreviousMessageListQuery()
            groupChannel.markAsRead()
            // Loads the first page, whose callback also hides the progress dialog.
            loadPreviousMessages()
        }
    }

    /** The page of messages before the oldest one shown, added at the top. */
    private fun loadPreviousMessages() {
        // Nothing happens before the channel has loaded.
        val query = previousQuery ?: return
        // Returns while a load runs or once the history is exhausted; with hasMore false,
        // scrolling to the top does nothing.
        if (loadingPrevious || !query.hasMore()) return
        loadingPrevious = true
        query.load(PAGE_SIZE, false) { page, e ->
            loadingPrevious = false
            val firstPage = !firstPageLoaded
            if (firstPage) {
                firstPageLoaded = true
                hideProgress()
                // Reported once, for the first page only; errors on later pages are only logged
                // below.
                chatListener?.onChatEvent(if (e == null) "loaded" else "error")
            }
            if (e != null) {
                Log.d("GroupChat", "load messages error: ${e.code}: ${e.localizedMessage}")
                return@load
            }
            // Drops messages that are already listed by id, then puts the page in front, since it
            // is older than everything shown. A page of 30 against 100 listed messages makes up to
            // 3 000 id comparisons.
            messages.addAll(0, page.filter { message -> messages.none { it.messageId == message.messageId } })
            adapter.notifyDataSetChanged()
            if (firstPage) {
                // Later pages do not scroll here.
                scrollToBottom()
            }
        }
    }

    private fun sendTypedMessage() {
        // Returns when the view is gone.
        val input = view?.findViewById<EditText>(R.id.etChatMessage) ?: return
        val text = input.text.toString().trim()
        // Whitespace-only input is ignored and left in the box, because the return comes before
        // setText.
        if (text.isEmpty()) return
        // The box is cleared before sending, so a failed send is not restored to it; the failed
        // row can be tapped to resend instead.
        input.setText("")
        // Only the first URL found is previewed, and the whole text is sent together with that
        // preview.
        val urls = UrlPreviewUtils.extractUrls(text)
        if (urls.isNotEmpty()) {
            // Sent once the linked page's preview is fetched (onPreviewLoaded).
            UrlPreviewUtils.listener = this
            UrlPreviewUtils.launchPreview(urls[0], text)
        } else {
            sendUserMessage(text, "", "")
        }
    }

    override fun onPreviewLoaded(data: UrlPreviewData?, message: String) {
        // Moves to the main thread, since sendUserMessage changes messages and the adapter;
        // nothing runs if the fragment has no activity.
        activity?.runOnUiThread {
            if (data != null) {
                // The preview goes as Gson JSON in data with custom type url_preview, the form
                // that UrlPreviewData's invoke reads back.
                sendUserMessage(message, Gson().toJson(data), "url_preview")
            } else {
                // When the preview fails, the text is still sent as a plain message.
                sendUserMessage(message, "", "")
            }
        }
    }

    private fun sendUserMessage(text: String, data: String, customType: String) {
        // Without a channel the text is not sent.
        val groupChannel = channel ?: return
        // Sendbird returns a pending message at once and later calls back with the stored one;
        // both carry the same request id, which onSendResult matches on.
        val pending = groupChannel.sendUserMessage(text, data, customType) { sent, e ->
            onSendResult(sent, e)
        }
        // Listed right away, so the row shows before the server answers.
        addPending(pending)
    }

    private fun sendFileMessage(file: File) {
        val groupChannel = channel ?: return
        // The type comes from the file extension and falls back to image/jpeg when MimeTypeMap
        // knows none, such as for a file with no extension.
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: "image/jpeg"
        val params = FileMessageParams()
            .setFile(file)
            .setFileName(file.name)
            .setMimeType(mimeType)
            .setThumbnailSizes(listOf(FileMessage.ThumbnailSize(240, 240), FileMessage.ThumbnailSize(320, 320)))
        val pending = groupChannel.sendFileMessage(params, object : BaseChannel.SendFileMessageWithProgressHandler {
            override fun onProgress(bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int) {
                // Long arithmetic avoids Int overflow: 30 000 000 bytes times 100 exceeds
                // Int.MAX_VALUE. A zero total gives 0.
                val percent = if (totalBytesToSend > 0) (totalBytesSent * 100L / totalBytesToSend).toInt() else 0
                // Posted to the main thread because the listeners update rows.
                activity?.runOnUiThread {
                    progressListeners.forEach { it.onProgress(percent) }
                }
            }

            override fun onSent(fileMessage: FileMessage?, e: SendBirdException?) {
                onSendResult(fileMessage, e)
            }
        })
        // Keeps the local file by request id, so the row can show it during upload and resend can
        // reuse it.
        if (pending != null) {
            localFiles[pending.requestId] = file
        }
        addPending(pending)
    }

    private fun addPending(pending: BaseMessage?) {
        // With no pending message, nothing is listed.
        if (pending == null) return
        // The request id marks the row as mine and as pending until onSendResult runs.
        pendingRequestIds.add(pending.requestId)
        messages.add(pending)
        adapter.notifyDataSetChanged()
        scrollToBottom()
    }

    /** The stored message replaces the pending one; on an error the pending one shows as failed. */
    private fun onSendResult(sent: BaseMessage?, e: SendBirdException?) {
        // The request id comes from the returned message, so nothing is updated without one.
        if (sent == null) return
        val requestId = sent.requestId
        pendingRequestIds.remove(requestId)
        if (e != null) {
            Log.d("GroupChat", "send message error: ${e.code}: ${e.localizedMessage}")
            // The pending row stays in the list and is now drawn as failed; tapping it calls
            // resend.
            failedRequestIds.add(requestId)
        } else {
            failedRequestIds.remove(requestId)
            // The upload is done, so the row no longer needs the local copy.
            localFiles.remove(requestId)
            val index = messages.indexOfFirst { it.requestId == requestId }
            // Replaces the pending entry in place to keep its position; if the entry is no longer
            // listed, the stored message is appended.
            if (index >= 0) messages[index] = sent else messages.add(sent)
        }
        adapter.notifyDataSetChanged()
    }

    /** A failed message is sent again when tapped. */
    private fun resend(message: BaseMessage): Boolean {
        // Returns false when the message has no request id or did not fail, so the caller opens
        // the message instead.
        val requestId = message.requestId ?: return false
        if (requestId !in failedRequestIds) return false
        failedRequestIds.remove(requestId)
        // The failed entry is removed before sending, and the new send appends a fresh pending
        // entry at the bottom; a photo is resent only if its local file is still kept.
        messages.remove(message)
        when (message) {
            is UserMessage -> sendUserMessage(message.message, message.data ?: "", message.customType ?: "")
            is FileMessage -> localFiles.remove(requestId)?.let { sendFileMessage(it) }
        }
        adapter.notifyDataSetChanged()
        return true
    }

    private fun closeChat() {
        // Removal is committed before the listener runs, with no enter animation and a slide-out
        // exit.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(0, R.anim.slide_out_to_bottom)
            .remove(this)
            .commit()
        // Read from the arguments, which stay on the instance after it is removed.
        val type = getOrCreateArguments().getString(EXT_FROM_TYPE)
        (closeListener ?: closeChatListener)?.onChatClosed(type)
    }

    private fun showProgress() {
        // Dismisses any earlier dialog so only one shows.
        hideProgress()
        progressDialog = DialogUtils.showProgressDialog(requireContext())
    }

    private fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun scrollToBottom() {
        view?.findViewById<RecyclerView>(R.id.rvChatMessages)?.let { list ->
            if (adapter.itemCount > 0) list.scrollToPosition(adapter.itemCount - 1)
        }
    }

    private fun isMine(message: BaseMessage): Boolean {
        // Pending and failed messages count as mine by request id, before the sender is compared.
        if (message.requestId in pendingRequestIds || message.requestId in failedRequestIds) return true
        // With no connected user, no message counts as mine by sender.
        val me = SendBird.getCurrentUser()?.userId ?: return false
        return message.sender?.userId == me
    }

    /**
     * Position 0 always counts as a new day, which also keeps position - 1 in range for
     * isContinuous.
     */
    private fun isNewDay(position: Int) = position == 0 ||
            !DateUtil.isSameDay(messages[position].createdAt, messages[position - 1].createdAt)

    /** The message follows one from the same sender on the same day. */
    private fun isContinuous(position: Int) = !isNewDay(position) &&
            isMine(messages[position]) == isMine(messages[position - 1]) &&
            messages[position].sender?.userId == messages[position - 1].sender?.userId

    // ===== Photos =====
    override fun onCameraPermissionGranted() {
        // Called by PhotoPicker once the camera permission is granted; the photo comes back
        // through onActivityResult.
        easyImage.openCameraForImage(this)
    }

    override fun onStoragePermissionGranted() {
        easyImage.openGallery(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes every permission result on to the picker with its request code.
        photoPicker.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that arrives before onViewCreated has built easyImage is ignored.
        if (!::easyImage.isInitialized) return
        easyImage.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                // allowMultiple is false, so only the first picked file is sent.
                imageFiles.firstOrNull()?.let { sendFileMessage(it.file) }
            }
        })
    }

    // ===== Row clicks =====
    override fun onFileMessageClicked(message: FileMessage) {
        // Tapping a failed photo resends it instead of opening it.
        if (resend(message)) return
        val type = message.type.lowercase(Locale.ROOT)
        // Video types open the player and all others open the photo viewer; the type is
        // lower-cased, so Video/mp4 counts as video.
        val intent = if (type.startsWith("video")) {
            Intent(requireContext(), MediaPlayerActivity::class.java)
                .putExtra("url", message.url)
                .putExtra("name", message.name)
        } else {
            Intent(requireContext(), PhotoViewerActivity::class.java)
                .putExtra("url", message.url)
                .putExtra("type", message.type)
        }
        startActivity(intent)
    }

    override fun onUserMessageClicked(message: UserMessage) {
        // Controller messages are never resent, only opened.
        openPdf(message)
    }

    override fun onItemClick(message: UserMessage) {
        // Tapping a failed message resends it; otherwise a PDF message opens.
        if (resend(message)) return
        openPdf(message)
    }

    /** A PDF message (an e-POD) carries the document's address in its data. */
    private fun openPdf(message: UserMessage) {
        // Only PDF messages with data open; tapping any other message does nothing.
        if (message.customType == "PDF" && !message.data.isNullOrEmpty()) {
            startActivity(
                WebViewActivity.newIntent(requireContext(), getString(R.string.action_e_pod), "", message.data)
            )
        }
    }

    override fun onFileMessageLongClicked(message: FileMessage, position: Int, url: String) {
        copyToClipboard(url)
    }

    override fun onUserMessageLongClicked(message: UserMessage, position: Int) {
        copyToClipboard(message.message)
    }

    override fun onDriverFileMessageLongClicked(message: FileMessage, position: Int, url: String) {
        copyToClipboard(url)
    }

    override fun onItemLongClick(message: UserMessage, position: Int) {
        copyToClipboard(message.message)
    }

    private fun copyToClipboard(text: String?) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null text is copied as an empty string.
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", text ?: ""))
        Toast.makeText(requireContext(), R.string.group_chat_copied, Toast.LENGTH_SHORT).show()
    }

    /** One row per message, by who sent it and what it carries. */
    private inner class ChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = messages.size

        override fun getItemViewType(position: Int): Int {
            val message = messages[position]
            // Mine is tested first, so a PDF or service-request custom type from a controller
            // falls to TYPE_CONTROLLER_TEXT.
            val mine = isMine(message)
            return when {
                // PDF and service request must be tested before the plain driver-text case, which
                // would match them too.
                message is UserMessage && mine && message.customType == "PDF" -> TYPE_DRIVER_PDF
                message is UserMessage && mine && message.customType == "SERVICE_REQUEST" -> TYPE_SERVICE_REQUEST
                message is UserMessage && mine -> TYPE_DRIVER_TEXT
                message is UserMessage -> TYPE_CONTROLLER_TEXT
                message is FileMessage && mine -> TYPE_DRIVER_FILE
                message is FileMessage -> TYPE_CONTROLLER_FILE
                else -> TYPE_TITLE // an AdminMessage
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            // The fragment is both the click listener and the long-click listener for every
            // holder.
            val listeners = this@GroupChatFragment
            return when (viewType) {
                TYPE_CONTROLLER_TEXT -> TextMessageHolder(
                    parent.inflate2(R.layout.item_chat_controller_text), context, listeners, listeners
                )
                TYPE_CONTROLLER_FILE -> FileMessageHolder(
                    parent.inflate2(R.layout.item_chat_controller_file), context, listeners, listeners
                )
                // All of the driver's other text messages, url_preview or not, use this holder.
                TYPE_DRIVER_TEXT -> UrlMessageViewHolder(
                    context, parent.inflate2(R.layout.item_chat_driver_url), listeners, listeners
                )
                TYPE_DRIVER_PDF -> PdfMessageViewHolder(
                    context, parent.inflate2(R.layout.item_chat_driver_pdf), listeners, listeners
                )
                TYPE_SERVICE_REQUEST -> ServiceRequestViewHolder(
                    parent.inflate2(R.layout.item_chat_service_request), context, listeners, listeners
                )
                TYPE_DRIVER_FILE -> DriverMessageHolder(
                    parent.inflate2(R.layout.item_chat_driver_file), context, listeners, listeners
                )
                else -> MessageTitleHolder(parent.inflate2(R.layout.item_chat_message_title))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            // Both flags depend on the message above, so every insert needs the full rebind that
            // notifyDataSetChanged gives.
            val newDay = isNewDay(position)
            val continuous = isContinuous(position)
            // Pending and failed states are looked up from the sets on each bind, so onSendResult
            // only needs a full refresh.
            val pending = message.requestId in pendingRequestIds
            val failed = message.requestId in failedRequestIds
            when (holder) {
                is TextMessageHolder -> holder.bind(message as UserMessage, channel, newDay, continuous, position)
                is FileMessageHolder -> holder.bind(message as FileMessage, newDay, position)
                is UrlMessageViewHolder ->
                    holder.bind(message as UserMessage, channel, continuous, newDay, pending, failed, position)
                is PdfMessageViewHolder ->
                    holder.bind(message as UserMessage, channel, continuous, newDay, pending, failed, position)
                is ServiceRequestViewHolder ->
                    holder.bind(message as UserMessage, channel, continuous, newDay, pending, failed, position)
                is DriverMessageHolder -> {
                    // Non-null only while the upload is pending or failed; after a successful send
                    // the row gets a null Uri.
                    val file = localFiles[message.requestId]
                    holder.bind(
                        message as FileMessage, channel, newDay, pending, failed,
                        file?.let { Uri.fromFile(it) }, position
                    )
                }
                is MessageTitleHolder -> holder.bind(context, message as AdminMessage, channel, newDay)
            }
        }
    }
}
