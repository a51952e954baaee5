/*
 * While the fragment is resumed, it registers a SendBird channel handler under a fixed key and
 * removes it on pause, so chat events reach it only between onResume and onPause. Group channel
 * changes go to one listener kept in the companion and shared by every instance. Received user or
 * file messages play a sound and post a system notification that opens MainActivity with a chat
 * flag. The MessageDialogCallback methods show dialogs through DialogUtils and keep at most one
 * progress dialog in the dialog field.
 */
package app.chat

import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import androidx.core.app.NotificationCompat
import app.common.DialogUtils
import base.BaseFragment
import com.zenlenix.hcs.view.activity.BaseActivity
import com.zenlenix.hcs.view.activity.MainActivity
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.SendBird
import com.sendbird.android.FileMessage
import io.zenlenix.thailand.dms.prod.R
import ui.dialog.MessageDialogCallback

open class ChatNotificationFragment : BaseFragment(), MessageDialogCallback {

    /**
     * Holds the progress dialog that onDismiss opens; onCancel dismisses it and sets it back to
     * null.
     */
    private var dialog: Dialog? = null
    /**
     * Emptied by clearViewCache when the view is destroyed.
     */
    @JvmField
    val viewCache: MutableMap<Int, View?> = LinkedHashMap()


    /**
     * Receives each group channel whose state changed while a handler is registered.
     */
    interface ChatListener {
        fun onMessageReceived(channel: GroupChannel?)
    }

    companion object {
        /**
         * Static, so setting it from any instance replaces the listener for all instances; passing
         * null stops forwarding.
         */
        private var chatListener: ChatListener? = null
        fun setChatListener(chatListener: ChatListener?) {
            Companion.chatListener = chatListener
        }

        /**
         * Companion entry point that lets the anonymous handler call the private instance method
         * on the given fragment.
         */
        @JvmStatic
        private fun notifyChatMessage(fragment: ChatNotificationFragment, context: Context, mes: String) {
            fragment.showChatNotification(context, mes)
        }
    }

    /**
     * Builds the handler and registers it under the same key that onPause removes, so the two
     * strings must stay identical.
     */
    private fun registerChannelHandler() {
        val handler =
            object : SendBird.ChannelHandler() {
                // Only group channels are forwarded, and only when a listener is set.
                override fun onChannelChanged(channel: BaseChannel) {
                    super.onChannelChanged(channel)
                    if (channel is GroupChannel) {
                        if (chatListener != null) {
                            chatListener!!.onMessageReceived(channel)
                        }
                    }
                }


                override fun onMessageReceived(channel: BaseChannel, message: BaseMessage?) {
                    val context = context ?: return
                    // None while the chat itself shows (it turns the screen's observingChat off).
                    if (message != null && (activity as? BaseActivity)?.observingChat != false) {
                        if (message is UserMessage) {
                            // Posts nothing when the fragment is no longer attached.
                            notifyChatMessage(this@ChatNotificationFragment, context, message.message)
                        } else if (message is FileMessage) {
                            Log.d("file_message_", "mName: " + message.name)
                            // Messages whose name is null or empty post nothing.
                            if (!message.name.isNullOrEmpty()) {
                                notifyChatMessage(
                                    this@ChatNotificationFragment,
                                    context,
                                    message.name ?: ""
                                )
                            }
                        }
                    }
                }
            }
        // The key ties this registration to the removal in onPause.
        SendBird.addChannelHandler("CHANNEL_HANDLER_GROUP_CHANNEL_CHAT", handler)
    }

    /**
     * Plays the receive sound, makes sure the "HCS" channel exists, then posts a notification with
     * the message as its text.
     */
    private fun showChatNotification(context: Context, message: String) {
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Each call creates its own player, and the completion listener releases it after one
        // play.
        val mp: MediaPlayer = MediaPlayer.create(context, R.raw.receive_new_chat_message)
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mp.isLooping = false
        mp.setOnCompletionListener { it.release() }
        mp.start()

        // The id "HCS" must match the one passed to the builder below, or the notification has no
        // channel on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "Notification"
            val chan: NotificationChannel =
                NotificationChannel(
                    "HCS",
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationManager.createNotificationChannel(chan)
        }

        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.putExtra("toChat", true)
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE is added on Android M and later.
        val pendingIntent: PendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getActivity(
                    context, 0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getActivity(
                    context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        val soundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "HCS")
                .setSmallIcon(R.drawable.ic_stat_logo_hcs)
                .setContentTitle(context.resources.getString(R.string.app_name))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setColor(-0x1)
                .setContentIntent(pendingIntent)
        mBuilder.setContentText(message)
        // The fixed id 1 makes each new message replace the previous chat notification instead of
        // stacking.
        notificationManager.notify(1, mBuilder.build())
    }

    override fun onCancel() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Shows the simple error only while the fragment is attached.
     */
    override fun onConfirm() {
        if (context != null) {
            DialogUtils.showSimpleError(requireActivity())
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so events are handled only while the fragment is
        // visible.
        registerChannelHandler()
    }

    override fun onPause() {
        SendBird.removeChannelHandler("CHANNEL_HANDLER_GROUP_CHANNEL_CHAT")
        super.onPause()
    }

    override fun onDismiss() {
        // Dismisses any earlier progress dialog first, so that only one is open at a time.
        onCancel()
        if (context != null) {
            dialog = DialogUtils.showProgressDialog(requireContext())
        }
    }

    override fun onError(error: Throwable) {
        // Passes an empty string when the error has no localized message.
        DialogUtils.showCommonError(requireActivity(), error.localizedMessage ?: "")
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onMessage(message: String, title: String) {
        DialogUtils.showInfoDialog(
            requireActivity(),
            title,
            message,
            getString(R.string.action_dismiss)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the parent tears down the view, so cached views do not outlive it.
        clearViewCache()
    }
}
