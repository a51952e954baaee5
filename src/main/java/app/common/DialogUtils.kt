/*
 * Builds and shows the app's dialogs, toasts and progress overlay on top of Android and Material
 * components. Most alert entry points turn resource ids into strings and pass them to
 * buildAlertDialog. That method creates a non-cancelable Material alert in the AlertDialogTheme
 * style and shows it at once, so callers get back a dialog that is already on screen. The options
 * dialogs recolor their buttons only once the dialog is shown, while the custom dialog and the
 * toasts inflate their own layouts and fill named views. No state is kept between calls, and each
 * method acts only on the context it is given.
 */
package app.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.zenlenix.thailand.dms.prod.R.id as ViewIds
import io.zenlenix.thailand.dms.prod.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object DialogUtils {

    /**
     * Only the message and the button labels are resource ids. The title is passed through as a
     * string, and a null negative id gives a null negative title.
     */
    fun createAlertDialog(
        context: Activity, titleResId: String?, messageResId: Int, positiveBtnResId: Int,
        positiveBtnHandler: DialogInterface.OnClickListener? = null,
        negativeBtnResId: Int? = null, negativeBtnHandler: DialogInterface.OnClickListener? = null
    ): Dialog {

        return buildAlertDialog(
            context,
            title = titleResId, message = context.getString(messageResId),
            positiveBtnTitle = context.getString(positiveBtnResId), positiveBtnHandler = positiveBtnHandler,
            negativeBtnTitle = if (negativeBtnResId != null) context.getString(negativeBtnResId) else null,
            negativeBtnHandler = negativeBtnHandler
        )
    }

    /**
     * Same as createAlertDialog, except the message is already a string and goes to the dialog
     * unchanged.
     */
    fun createAlertDialogWithMessage(
        context: Activity, titleResId: String?, messageResId: String, positiveBtnResId: Int,
        positiveBtnHandler: DialogInterface.OnClickListener? = null,
        negativeBtnResId: Int? = null, negativeBtnHandler: DialogInterface.OnClickListener? = null
    ): Dialog {

        return buildAlertDialog(
            context,
            title = titleResId, message = messageResId,
            positiveBtnTitle = context.getString(positiveBtnResId), positiveBtnHandler = positiveBtnHandler,
            negativeBtnTitle = if (negativeBtnResId != null) context.getString(negativeBtnResId) else null,
            negativeBtnHandler = negativeBtnHandler
        )
    }

    /**
     * Uses a fixed title, message and dismiss label with no handlers, so tapping the button only
     * closes the dialog.
     */
    fun showSimpleError(context: Activity): Dialog {
        return buildAlertDialogWithTitleRes(context,
            R.string.dialog_simple_error_title, R.string.dialog_simple_error_message, R.string.action_dismiss)
    }

    fun showCustomDialog(context: Context, message: String, title: String, btnMessage: String) {
        // A plain Dialog rather than an alert: it stays cancelable by default and is not returned,
        // so its button, back and outside taps are the only ways it closes.
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.item_custom_dialog)
        // A transparent window background lets the layout draw its own background and shape.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<TextView>(ViewIds.dialogTitle).text = title
        dialog.findViewById<TextView>(ViewIds.dialogMessage).text = message
        dialog.findViewById<AppCompatButton>(ViewIds.dialogButton).text = btnMessage
        dialog.findViewById<AppCompatButton>(ViewIds.dialogButton).setOnClickListener { v -> dismissDialog(dialog, v) }
        dialog.show()
    }

    @SuppressLint("InflateParams")
    fun createCustomDialog(
        context: Activity, layoutInflater: LayoutInflater, title: CharSequence,
        positiveBtnTitle: CharSequence, positiveBtnHandler: DialogInterface.OnClickListener?,
        negativeBtnTitle: CharSequence?, negativeBtnHandler: DialogInterface.OnClickListener?
    ): Dialog {
        // Inflated without a parent because the alert supplies its own container, and the
        // SuppressLint above silences the lint warning for that.
        val dialogView: View = layoutInflater.inflate(R.layout.custom_alert_dialog, null)
        val textView = dialogView.findViewById<View>(R.id.customDialogTitle) as TextView
        textView.text = title
        // Only the title view is filled, and the rest of the layout shows as designed. The dialog
        // cannot be cancelled, so one of the two buttons has to close it.
        return MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
            .setView(dialogView)
            .setPositiveButton(positiveBtnTitle, positiveBtnHandler)
            .setNegativeButton(negativeBtnTitle, negativeBtnHandler)
            .setCancelable(false)
            .show()
    }

    fun showCenteredToast(activity: FragmentActivity, message: String? = null) {
        //Creating the LayoutInflater instance
        val container = activity.findViewById<ViewGroup>(R.id.custom_dialog_toast)
        // With a non-null container, inflate attaches the layout to it and returns the container.
        // When the activity has no such view, it returns the inflated layout itself.
        val layout: View = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_toast, container)
        //Toast
        val toast = Toast(activity)
        // The toast shows the inflated layout in the middle of the screen for the short duration.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }


    /**
     * Unlike showSimpleError, the message text comes from the caller, while the title and dismiss
     * label stay fixed.
     */
    fun showCommonError(context: Activity, message: String): Dialog {
        return buildAlertDialog(context,
            title = context.getString(R.string.dialog_common_error_title), message = message,
            positiveBtnTitle = context.getString(R.string.action_dismiss)
        )
    }

    fun showOptionsDialogRes(
        context: Activity, titleRes: Int?, optionsRes: Int, clickListener: DialogInterface.OnClickListener
    ): AlertDialog {
        // A null titleRes gives a dialog with no title, and optionsRes must name a string-array
        // resource.
        val title = if (titleRes != null) context.getString(titleRes) else null
        val optionsArray = context.resources.getStringArray(optionsRes)

        return showOptionsDialog(context, title, optionsArray, clickListener)
    }

    fun showOptionsDialogWithNegative(
        context: Context, title: String?, options: Array<String>,
        clickListener: DialogInterface.OnClickListener,
        negativeBtnTitle: CharSequence?, negativeBtnHandler: DialogInterface.OnClickListener?
    ) {
        // Tapping an item calls clickListener with its index and closes the dialog; the negative
        // button is the other way out.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setItems(options, clickListener)
            .setNegativeButton(negativeBtnTitle, negativeBtnHandler)
            .create()

        // Button views exist only once the dialog is shown, so the accent color is set in this
        // listener rather than before show().
        dialog.setOnShowListener { di: DialogInterface ->
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
        }
        dialog.show()
    }


    fun showProgressDialog(context: Context): Dialog {
        // The TransparentDialog style lets the progress layout float without the usual dialog
        // frame.
        val progressDialog = Dialog(context, R.style.TransparentDialog)
        progressDialog.setContentView(R.layout.dialog_simple_progress)
        // Neither back nor outside taps can close it, so the caller must keep the returned dialog
        // and dismiss it when the work ends.
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        return progressDialog
    }

    /**
     * Used by showOptionsDialogRes. Unlike the variant with a negative button, it returns the
     * shown dialog so the caller can dismiss it.
     */
    private fun showOptionsDialog(
        context: Context, title: String?, options: Array<String>,
        clickListener: DialogInterface.OnClickListener
    ): AlertDialog {
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setItems(options, clickListener)
            .create()

        dialog.setOnShowListener { di: DialogInterface ->
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
        }
        dialog.show()
        return dialog
    }

    fun buildAlertDialog(
        activity: Activity, title: CharSequence?, message: CharSequence,
        positiveBtnTitle: CharSequence, positiveBtnHandler: DialogInterface.OnClickListener? = null,
        negativeBtnTitle: CharSequence? = null, negativeBtnHandler: DialogInterface.OnClickListener? = null
    ): Dialog {

        // Every alert built here has setCancelable(false), so back and outside taps do nothing and
        // only a button closes it. A null negative title leaves that button without text, and
        // AlertDialog hides buttons whose text is empty.
        return MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveBtnTitle, positiveBtnHandler)
            .setNegativeButton(negativeBtnTitle, negativeBtnHandler)
            .setCancelable(false)
            .show()

    }


    /**
     * Resolves each id with activity.getString before delegating. titleResId and negativeBtnResId
     * may be null to leave out the title and the negative button.
     */
    fun buildAlertDialogWithTitleRes(
        activity: Activity, titleResId: Int?, messageResId: Int, positiveBtnResId: Int,
        positiveBtnHandler: DialogInterface.OnClickListener? = null,
        negativeBtnResId: Int? = null, negativeBtnHandler: DialogInterface.OnClickListener? = null
    ): Dialog {

        return buildAlertDialog(
            activity,
            title = if (titleResId != null) activity.getString(titleResId) else null,
            message = activity.getString(messageResId), positiveBtnTitle = activity.getString(positiveBtnResId),
            positiveBtnHandler = positiveBtnHandler,
            negativeBtnTitle = if (negativeBtnResId != null) activity.getString(negativeBtnResId) else null,
            negativeBtnHandler = negativeBtnHandler
        )
    }

    fun showUpdateToast(activity: FragmentActivity, success: Boolean) {
        //Creating the LayoutInflater instance
        val container = activity.findViewById<ViewGroup>(R.id.custom_toast)
        val inflater = LayoutInflater.from(activity).inflate(R.layout.custom_toast_layout, container)
        // When success is true, this shows the updated message with the check-shape icon;
        // otherwise it shows the failure message with the cross icon.
        if (success) {
            inflater.findViewById<TextView>(ViewIds.toastMessage).text = activity.getString(R.string.job_details_updated)
            inflater.findViewById<AppCompatImageView>(ViewIds.toastIcon).setImageResource(R.drawable.ic_combined_shape)


        } else {
            inflater.findViewById<TextView>(ViewIds.toastMessage).text = activity.getString(R.string.job_details_updated_fail)
            inflater.findViewById<AppCompatImageView>(ViewIds.toastIcon).setImageResource(R.drawable.ic_cross_white)
        }
        val toast = Toast(activity)
        // Long duration and default gravity, unlike the centered short toast above.
        toast.duration = Toast.LENGTH_LONG
        toast.view = inflater
        toast.show()
    }

    /**
     * Has the parameter shape of the View click listener set up in showCustomDialog, and the view
     * argument is not needed to dismiss.
     */
    private fun dismissDialog(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    /**
     * A thin wrapper: the caller supplies all three texts and no handler, so the button only
     * dismisses the dialog.
     */
    fun showInfoDialog(context: Activity, title: String, message: String, btnTxt: String): Dialog {
        return buildAlertDialog(
            context, title = title, message = message, positiveBtnTitle = btnTxt
        )
    }
}
