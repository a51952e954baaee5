package com.zenlenix.hcs.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.view.ViewStub
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import app.common.SimpleTextWatcher
import ext.disable
import ext.hide
import ext.makeVisible
import app.chat.ContainerCollectionFragment
import inputs.ContainerInput
import io.zenlenix.thailand.dms.prod.R
import jobdetails.ContainerView

class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ContainerView,
    ContainerCollectionFragment.Listener, JobDetailContainerView.OnContainerActionListener,
    ContainerInput.Callback {

    private var trailerNoInput: AutoCompleteTextView? = null

    private var trailerLabel: TextView? = null
    private var buttonGroup: Group? = null
    private var editTrailerGroup: Group? = null
    private var errorText: TextView? = null
    private var dateText: TextView? = null
    private lateinit var adapter: ArrayAdapter<String>
    private var driverToReportTrailer = false
    private var isRefreshing = false
    private var isJobLoaded = false
    private var trailerNumbers = arrayListOf<String>()
    private var containerNo = ""
    private var filterReset = true

    /**
     * Shows [value] inside the label text, or hides the field when there is no value.
     */
    private fun bindTrailerLabel(field: TextView, value: String?, labelRes: Int) {
        // The label is formatted before the empty check. The first argument to makeBoldSpannable
        // is the length of the text before the value, which only holds when the value ends the
        // formatted string. For example, "Trailer: %s" with "AB12" gives 13 − 4 = 9.
        val trailerLabelText = getString(labelRes, value)
        if (value.isNullOrEmpty()) {
            field.hide()
        } else {
            field.makeVisible()
            field.text = makeBoldSpannable(
                trailerLabelText.length - value.length,
                trailerLabelText
            )
        }
    }

    /**
     * Inflates and configures the trailer field depending on the job status.
     * - Ended jobs: read-only trailer label, the auto-complete field is hidden
     * - All other statuses: editable trailer field
     */
    private fun bindTrailerField(item: NewJobListItem) {
        if (item.status != JobStatus.Ended) {
            // On a rebind the stub has already been replaced by its inflated layout, so the
            // existing view is looked up first; a ViewStub can only be inflated once.
            val inflatedTrailerNumber = findViewById<View>(R.id.inflatedTrailerNumber)
                ?: findViewById<ViewStub>(R.id.stubLayout).run {
                    layoutResource = R.layout.include_trailer_text_field
                    inflate()
                }
            trailerNoInput = inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput)
            trailerLabel = inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel)
            buttonGroup = inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp)
            editTrailerGroup = inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup)
            errorText = inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.textError)
            dateText = inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.resetTrailer)

            // Make input always uppercase
            inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).filters =
                arrayOf(InputFilter.AllCaps())

            // Setup adapter for auto-complete dropdown
            adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                trailerNumbers
            )
            inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).setAdapter(adapter)

            // With a threshold of 1, suggestions appear after the first typed character.
            inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).threshold = 1
            if (item.isDoubleMount == false) {
                // Each container overwrites driverToReportTrailer, containerNo and the shared
                // views, so the last container in the list decides what is shown.
                item.containers?.forEach { booking ->
                    driverToReportTrailer = booking.isDriverToReportTrailer
                    containerNo = booking.trailerNo.orEmpty()
                    if (booking.isDriverToReportTrailer) {
                        if (booking.trailerNo.isNullOrBlank()) {
                            inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).hide()
                            inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).makeVisible()
                            inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.resetTrailer).text =
                                getText(R.string.job_details_trailer_label_mandatory)
                            // This mandatory input starts without focus.
                            trailerNoInput?.clearFocus()
                        } else {
                            inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                            inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                booking.trailerNo,
                                R.string.job_details_editable_trailer
                            )
                        }
                    } else {
                        inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                        inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                        containerNo = booking.trailerNo.orEmpty()
                        // bindTrailerLabel hides the field on an empty value, so the "-"
                        // placeholder is set directly to keep the label visible.
                        if (booking.trailerNo.isNullOrEmpty()) {
                            inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel).text = getString(
                                R.string.job_details_editable_trailer,
                                "-"
                            )
                        } else {
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                booking.trailerNo,
                                R.string.job_details_editable_trailer
                            )
                        }

                    }
                }
            }else{
                try{
                    // Only exactly two containers are handled; any other count leaves the trailer
                    // views in their inflated default state.
                    if(item.containers?.size==2){
                        val value =  (item.containers!![0])
                        val value2 =  (item.containers!![1])
                        if((value.isDriverToReportTrailer || value2.isDriverToReportTrailer )){
                            // Every container overwrites driverToReportTrailer, so the flag ends
                            // up holding the second container's value even when only the first one
                            // reports a trailer.
                            item.containers?.forEach { booking ->
                                driverToReportTrailer = booking.isDriverToReportTrailer
                                if (booking.isDriverToReportTrailer) {
                                    if (booking.trailerNo.isNullOrBlank()) {
                                        inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).makeVisible()
                                        inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).hide()
                                        inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.resetTrailer).text =
                                            getText(R.string.job_details_trailer_label_mandatory)
                                        trailerNoInput?.clearFocus()
                                    }else{
                                        inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                                        inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                                        bindTrailerLabel(
                                            inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                            booking.trailerNo,
                                            R.string.job_details_editable_trailer
                                        )
                                        // containerNo changes here only for reporting containers
                                        // that already have a trailer, so the reset button
                                        // restores that number.
                                        containerNo = booking.trailerNo.orEmpty()
                                    }
                                }
                            }
                        }else{
                            // Neither container reports a trailer, so the field is shown
                            // read-only.
                            filterReset=true
                            driverToReportTrailer = false
                            inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                            inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                            // The first container's trailer takes priority; the second is used
                            // only when the first is null or empty.
                            if(!value.trailerNo.isNullOrEmpty()){
                                bindTrailerLabel(
                                    inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                    value.trailerNo,
                                    R.string.job_details_editable_trailer
                                )
                                containerNo = value.trailerNo.orEmpty()
                            }else if(!value2.trailerNo.isNullOrEmpty()){
                                bindTrailerLabel(
                                    inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                    value2.trailerNo,
                                    R.string.job_details_editable_trailer
                                )
                                containerNo = value2.trailerNo.orEmpty()
                            }else{
                                inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel).text = getString(
                                    R.string.job_details_editable_trailer,
                                    "-"
                                )
                            }
                        }
                    }

                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

            }

            // The reset button returns to input mode prefilled with the last known trailer number.
            inflatedTrailerNumber.findViewById<AppCompatImageView>(R.id.resetLabelToNotEdited).setOnClickListener {
                onResetClick(inflatedTrailerNumber, this)
            }
            // Observe trailer input changes on the main thread
            trailerNoInput?.let { input ->
                n7.a_2.a(input)
                    .d { sequence -> isNonEmpty(sequence) }
                    .c { e -> ignoreError(e) }
                    .g(yc.a_2.b())
                    .o { sequence -> onSearchTextChanged(this, sequence) }
            }
            trailerNoInput?.addTextChangedListener(object : SimpleTextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Because of the trim, whitespace-only input keeps the update button disabled.
                    // Non-empty input enables it only while isChatOpen() is true.
                    if (s.trim().isNotEmpty()) {
                        findViewById<AppCompatButton>(R.id.btnUpdate)
                            ?.isEnabled = isChatOpen()
                    } else {
                        findViewById<AppCompatButton>(R.id.btnUpdate)
                            .disable()
                    }
                    setShouldShowDialog(false)
                    if(item.isDriverToReportContainerType) {
                        onBackgroundHidden()
                    }else{onNothing()}

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any edit hides the status text, if one exists.
                    val textView = getStatusTextView(this@JobDetailsActivity)
                    if (textView != null) {
                        textView.hide()
                    }
                }
            });
            trailerNoInput?.setOnFocusChangeListener { v, b -> onFocusChanged(this, v, b) }
        }else {
                // The ended-job layout is applied only if nothing has been inflated yet; a layout
                // already inflated by the other branch is reused as it is.
                val inflatedTrailerNumber = findViewById<View>(R.id.inflatedTrailerNumber)
                    ?: findViewById<ViewStub>(R.id.stubLayout).run {
                        layoutResource = R.layout.include_autocomplete_text_field
                        inflate()
                    }
                // For ended jobs, show read-only version
                item.containers?.forEach { booking ->
                    when {
                        // A null trailer shows "None", while an empty one shows "Linked". The two
                        // cases stay distinct.
                        booking.trailerNo == null ->
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<TextView>(R.id.tvTrailer),
                                "None",
                                R.string.job_details_none_editable_trailer_number_label
                            )

                        // The !! cannot fail because the null case is caught by the branch above.
                        booking.trailerNo!!.isEmpty() -> {
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<TextView>(R.id.tvTrailer),
                                "Linked",
                                R.string.job_details_none_editable_trailer_number_label
                            )
                        }
                        else -> {
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<TextView>(R.id.tvTrailer),
                                booking.trailerNo,
                                R.string.job_details_none_editable_trailer_number_label
                            )
                        }
                    }
                }

                // Hide the autocomplete field when not needed
                inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.autoCompleteInputFieldValue).hide()
            }

        }


    companion object {
        private const val EXT_JOB_ID = "EXT_JOB_ID"
        private const val EXT_FROM_DIALOG = "EXT_FROM_DIALOG"

        private var jobStatus: JobStatus? = null

        fun newIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra(EXT_JOB_ID, id)
            intent.putExtra(EXT_FROM_DIALOG, fromDialog)
            // Creating the intent also sets the refresh flag as a side effect, even before the
            // activity is started.
            setShouldRefresh(true)
            return intent
        }

        fun currentInstance(): JobDetailsActivity = getInstance()

        private fun onTrailerResult(activity: JobDetailsActivity, result: ActivityResult) {
            // Any result other than RESULT_OK is dropped without handling.
            if (result.resultCode == Activity.RESULT_OK)
                activity.handleAttachmentResult(1155, result)
        }

        /**
         * Switches the trailer view back to input mode and restores the last trailer number.
         */
        private fun onResetClick(
            inflatedTrailerNumber: View,
            activity: JobDetailsActivity
        ) {
            inflatedTrailerNumber.apply {
                findViewById<Group>(R.id.inputFieldGroup).makeVisible()
                findViewById<Group>(R.id.labelEditableGp).hide()
                findViewById<AppCompatTextView>(R.id.resetTrailer).text =
                    if (activity.driverToReportTrailer)
                        activity.getText(R.string.job_details_trailer_label_mandatory)
                    else activity.getString(R.string.job_details_trailer_label)

                // setText notifies the TextWatchers on the field, so restoring the number also
                // updates the update button and the status text.
                findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).setText(activity.containerNo)
            }
        }
    }


}
