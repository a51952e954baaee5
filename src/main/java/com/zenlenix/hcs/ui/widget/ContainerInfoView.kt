/*
 * Builds one block of rows per job container inside a vertical LinearLayout: the container number,
 * plus seal number and tare weight for containerized jobs. A value becomes an editable row when
 * the job has not ended and the driver must report it. That row opens in input mode when the value
 * is empty, or as a bold label with an edit button when it is filled. Otherwise the value is a
 * read-only formatted label. showContainerAndSealView rebuilds everything; each add*Views call
 * parks its inflated views in member fields, and the same loop iteration packs them into holder
 * lists. Those lists feed validateAllFields and the getEditing* readers, while text watchers and
 * the dropdown report to JobDetailsActivity and containerItemsEventListener.
 */
package com.zenlenix.hcs.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

import app.adapter.ContainerDropAdapter
import app.common.SimpleTextWatcher
import app.ui.ext.inflate2
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.ui.ext.setBoldPlaceholderText
import span.CustomTypefaceSpan

import com.zenlenix.hcs.entity.ContainerNumberEntity
import com.zenlenix.hcs.entity.EditingSerialNumbers
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.ui.model.EditingContainerNumbers
import com.zenlenix.hcs.ui.model.EditingTareWeightNumbers
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.view.activity.JobDetailsActivity
import com.testcity.liuyao.searchablespinner.MyAutoCompleteTextView

import io.zenlenix.thailand.dms.prod.R

import ui.weighing.inputs.ContainerCallback
import ui.weighing.inputs.ContainerInputViews
import ui.weighing.inputs.SealInputViews
import ui.weighing.inputs.TareWeightInputViews

import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Custom view that owns its children: every row is inflated and appended with addView, and
 * showContainerAndSealView removes them all before rebuilding.
 */
class ContainerInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(
    context, attrs, defStyleAttr, defStyleRes
) {
    init {
        // Vertical, so each row added by addView stacks under the previous one in container order.
        this.orientation = LinearLayout.VERTICAL
    }

    /**
     * Letter values used by isFormatValid for the first four characters of a container number;
     * each value is multiplied by a power of two and summed with the weighted digits.
     */
    val map = hashMapOf(
        "A" to 10,
        "B" to 12,
        "C" to 13,
        "D" to 14,
        "E" to 15,
        "F" to 16,
        "G" to 17,
        "H" to 18,
        "I" to 19,
        "J" to 20,
        "K" to 21,
        "L" to 23,
        "M" to 24,
        "N" to 25,
        "O" to 26,
        "P" to 27,
        "Q" to 28,
        "R" to 29,
        "S" to 30,
        "T" to 31,
        "U" to 32,
        "V" to 34,
        "W" to 35,
        "X" to 36,
        "Y" to 37,
        "Z" to 38
    )
    /**
     * 1-based number of the container whose rows are being built; showContainerAndSealView resets
     * it and increments it per container, and read-only labels pass it as their index when a job
     * has exactly two containers.
     */
    var i = 0
    /**
     * Gets bindContainer with the entity picked from the container dropdown, and onReset when the
     * dropdown closes without a pick.
     */
    var containerItemsEventListener: ContainerCallback? = null
    /**
     * Replaced by a new adapter each time setupContainerNumberEdit opens a container number field.
     */
    private var containerAdapter: ContainerDropAdapter? = null

    //Seal Number Views
    private var sealNumberInput: EditText? = null
    /**
     * These view fields are scratch slots: showContainerAndSealView nulls them at the start of
     * each container, the add*Views methods fill them when they inflate an editable row, and the
     * same iteration copies them into the holder lists; afterwards they keep whatever the last
     * iteration left.
     */
    private var sealNumberValueView: AppCompatTextView? = null
    private var sealNoLabelGroup :Group? =null
    private var sealNoFieldGroup: Group? = null
    private var sealNumberErrorView: TextView? = null
    private var sealNumberLabelView: TextView? = null
    //Container Number Views
    private var containerNumberInput: MyAutoCompleteTextView? = null
    private var containerNumberErrorView: TextView? = null
    private var containerNumberValueView: AppCompatTextView? = null
    private var containerNumberEditGroup: Group? = null
    private var containerNumberInputGroup: Group? = null

    //Tare Weight Views
    private var tareWeightInput: AppCompatEditText? = null
    private var tareWeightErrorView: AppCompatTextView? = null
    private var tareWeightValueView: AppCompatTextView? = null
     private var tareWeightFieldGroup: Group?=null
    private var tareWeightLabelGroup: Group?=null

    /**
     * Holder lists with one entry per container whose driver-report flag is set, in container
     * order; entries for read-only rows carry null views. validateAllFields and the getEditing*
     * methods read only these lists.
     */
    private val containerNumberEntries    =  mutableListOf<ContainerInputViews>()
    private val containerSealNumbers      =  mutableListOf<SealInputViews>()
    private val editingTareWeights        =  mutableListOf<TareWeightInputViews>()

    /**
     * Set by the dropdown item click and consumed by the dismiss listener, which clears it again.
     */
    private var itemJustSelected:Boolean = false
    private var currentJob:NewJobListItem? = null


    var containerValueList   =  mutableListOf<String>()



    /**
     * Shared by all containers: the value the next setupContainerNumberEdit writes into the field,
     * so it is assigned just before each such call.
     */
    private var containerNumber: String = ""

    /**
     * Shared seal value read by setupSealNumberEdit; assigned right before each call.
     */
    private var sealNumber: String =""

    /**
     * Shared tare weight value read by setupTareWeightEdit; assigned right before each call.
     */
    private var tareWeight: String = ""


    /**
     * Formats resId with the value, or with "-" when the value is null or empty, and bolds the
     * tail where the value sits; it assumes the resource puts its argument at the end.
     */
    private fun setLabelValueText(view: TextView, value: String?, resId: Int) {
        view.makeVisible()

        val spannable: Spannable = if (value.isNullOrEmpty()) {
            val text = context.getString(resId, "-")
            // The start equals the text length, so the spans are empty and the "-" placeholder
            // keeps the regular face.
            buildBoldSpan(text.length, text, value)
        } else {
            val text = context.getString(resId, value)
            // Example: a formatted text of 14 characters ending in the 6-character value "500 KG"
            // gets spans from 8 to 14.
            buildBoldSpan(text.length - value.length, text, value)
        }

        view.text = spannable
    }

    /**
     * Applies a size span, bold style and the bundled bold font from start to the end of text. The
     * typeface is loaded from assets on each call.
     */
    private fun buildBoldSpan(start: Int, text: String, data: String?): Spannable {
        val builder = SpannableStringBuilder(text)
        builder.setSpan(RelativeSizeSpan(1F), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val font = Typeface.createFromAsset(context.assets, "fonts/common_font_bold.otf")
        builder.setSpan(CustomTypefaceSpan(font), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }


    /**
     * Watcher for one container number field. Each edit tells the current JobDetailsActivity to
     * drop its dialog flag and calls onNothing. It then runs the check-digit test, and a failing
     * non-blank value gets the field's own error popup. The separate errorView is hidden on every
     * change.
     */
    private class ContainerNumberWatcher(
        private val errorView: TextView?,
        private val containerInfo: ContainerInfoView,
        private val numberInput: MyAutoCompleteTextView,
    ) : SimpleTextWatcher {
        override fun afterTextChanged(text: Editable) {
            JobDetailsActivity.current()?.apply {
                this.setShouldShowDialog(false)
                this.onNothing()
            }

            if(!containerInfo.validateContainerNumber(numberInput)){
                if(!text.isBlank()){
                    // Blank text gets no warning, so an emptied field is left to
                    // validateAllFields.
                    numberInput.error = "Cntr Number may be wrong"
                }

            }


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
           // errorView is the label that validateAllFields fills; it disappears as soon as the
           // user types.
           errorView?.hide()
        }
    }


    /**
     * Finds the error label inside its own row, so each tare weight row hides only its own error,
     * then notifies JobDetailsActivity like the other watchers.
     */
    private class TareWeightWatcher(
        private val containerView: View,
    ) : SimpleTextWatcher {
        override fun afterTextChanged(text: Editable) {
            containerView.findViewById<AppCompatTextView>(R.id.tvTareWeightError)?.hide()
            JobDetailsActivity.current()?.apply {
                this.setShouldShowDialog(false)
                this.onNothing()
            }
        }
    }



    /**
     * This always fills entry 0 of each list. A list that is empty is skipped.
     */
    private fun fillSealAndTareWeight(seal: String?, tareWeight: String?) {
        //fill seal number code start
        val sealView = getEditingSerialView().getOrNull(0)
        // In the holders, editGroup is the label-with-edit-button group and inputGroup is the
        // field group, so this pair switches the row into input mode.
        sealView?.editGroup?.hide()
        sealView?.inputGroup?.makeVisible()
        sealView?.inputLabel?.apply {
            val placeholderText = this@ContainerInfoView.resources.getString(
                R.string.job_details_editable_seal_number_label, ""
            )

            // The label is formatted with an empty argument and its last character drawn red.
            this.text = highlightLastCharacter(placeholderText)
        }
        sealView?.sealInput?.setText(seal)
        //fill seal number code end

        //fill tare Weight code start
        val tareValueView = getEditingTareWeightView().getOrNull(0)
        tareValueView?.editGroup?.hide()
        tareValueView?.inputGroup?.makeVisible()

        tareValueView?.tareWeightInput?.setText(tareWeight)
        //fill tare weight code end
    }


    /**
     * Adds the tare weight row for the current container: an editable row when the job has not
     * ended and the driver reports tare weight, otherwise a read-only label. The editable branch
     * stores its views in the tare weight fields for showContainerAndSealView to collect.
     */
    private fun addTareWeightViews(info: ContainerNumberEntity, job: NewJobListItem) {
        if (job.status != JobStatus.Ended && info.isDriverToReportTareWeight) {
            val containerView = inflate2(R.layout.include_tareweight_text_view, false)
            tareWeightInput = containerView.findViewById(R.id.etTareWeight)
            tareWeightErrorView = containerView.findViewById(R.id.tvTareWeightError)
            tareWeightLabelGroup = containerView.findViewById(R.id.tareWeightLabelGp)
            tareWeightFieldGroup = containerView.findViewById(R.id.tareWeightFieldGp)
            tareWeightValueView = containerView.findViewById(R.id.tvTareWeightValue)
            // An empty reported value opens the field at once; a filled one shows as a bold
            // "<value> KG" label with an edit button.
            if (info.tareWeight.isNullOrEmpty()) {
                tareWeight = ""
                setupTareWeightEdit(containerView)
            } else {
                containerView.findViewById<Group>(R.id.tareWeightLabelGp).makeVisible()
                containerView.findViewById<Group>(R.id.tareWeightFieldGp).hide()
                containerView.findViewById<AppCompatTextView?>(R.id.tvTareWeightValue)?.let {
                    it.setBoldPlaceholderText(context, "${info.tareWeight ?: ""} KG", R.string.job_details_updated_single_tare_weight)
                }
                tareWeight = info.tareWeight ?: ""
            }
            containerView.findViewById<View>(R.id.btnTareWeightEdit).setOnClickListener{
                // tareWeight is shared by all rows, so the click restores this container's value
                // before setupTareWeightEdit copies it into the field.
                tareWeight = info.tareWeight ?: ""
                setupTareWeightEdit(containerView)
            }
            containerView.findViewById<AppCompatEditText?>(R.id.etTareWeight).apply {
                this?.addTextChangedListener(TareWeightWatcher(containerView))
            }
            addView(containerView)
        }else {
            // With exactly two containers the label includes the container number i; any other
            // count uses the single-value label.
            if (job.containers?.size == 2) {
                val containerView =
                    inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
                containerView.text = buildLabelSpan(
                    i.toString(), (info.tareWeight ?: "") + " KG",
                    R.string.job_details_non_editable_tare_weight
                )
                addView(containerView)
            } else {
                val containerView =
                    inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
                // An empty value is passed without " KG", so setLabelValueText shows "-" rather
                // than " KG".
                setLabelValueText(
                    containerView,
                    if (info.tareWeight.isNullOrEmpty()) info.tareWeight ?: "" else (info.tareWeight ?: "") + " KG",
                    R.string.job_details_updated_single_tare_weight
                )
                addView(containerView)
            }
        }
    }
    private fun setupTareWeightEdit(containerView: View) {
        containerView.findViewById<Group>(R.id.tareWeightLabelGp).hide()
        containerView.findViewById<Group>(R.id.tareWeightFieldGp).makeVisible()
        // Reads the shared tareWeight field, so callers must set it first.
        containerView.findViewById<AppCompatEditText>(R.id.etTareWeight).setText(tareWeight)
    }


    /**
     * Adds the seal number row for the current container, following the same editable-or-read-only
     * split as the tare weight rows. The editable branch fills the seal fields for
     * showContainerAndSealView.
     */
    private fun addSealNumberViews(info: ContainerNumberEntity, job: NewJobListItem) {
        if (job.status != JobStatus.Ended && info.isDriverToReportSealNumber) {
            val containerView = inflate2(R.layout.include_job_details_seal_number_filed)
            sealNumberInput = containerView.findViewById(R.id.etSealNumber)
            sealNumberErrorView = containerView.findViewById(R.id.tvSealNumberError)
            sealNumberValueView = containerView.findViewById(R.id.tvSealNumberValue)
            sealNoFieldGroup = containerView.findViewById(R.id.sealNoFieldGp)
            sealNoLabelGroup = containerView.findViewById(R.id.sealNoLabelGp)
            sealNumberLabelView  = containerView.findViewById(R.id.tvSealNumberLabel)
            if (info.sealNumber.isNullOrEmpty()) {
                sealNumber = ""
                setupSealNumberEdit(containerView)
            } else {
                containerView.findViewById<Group>(R.id.sealNoLabelGp).makeVisible()
                containerView.findViewById<Group>(R.id.sealNoFieldGp).hide()
                containerView.findViewById<AppCompatTextView?>(R.id.tvSealNumberValue)?.let {
                    it.setBoldPlaceholderText(context, info.sealNumber ?: "",
                        R.string.job_details_updated_single_seal
                    )
                }
                sealNumber = info.sealNumber ?: ""
            }
            // Restores this container's seal value into the shared field before switching the row
            // to input mode.
            containerView.findViewById<View>(R.id.btnSealNumberEdit).setOnClickListener() {
                sealNumber = info.sealNumber ?: ""
                setupSealNumberEdit(containerView)
            }
            addView(containerView)
        } else {
            // Two containers get an indexed label; any other count uses the plain seal label.
            if (job.containers?.size == 2) {
                val containerView =
                    inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
                val containerList = buildLabelSpan(
                    i.toString(), info.sealNumber ?: "",
                    R.string.job_details_seal_number
                )
                containerView.text = containerList
                addView(containerView)

            } else {
                val containerView =
                    inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
                setLabelValueText(
                    containerView, info.sealNumber ?: "",
                    R.string.job_details_none_editable_seal_number_label
                )
                addView(containerView)
            }
        }
        // On read-only rows sealNumberInput is still null from the per-container reset, so no
        // watcher is attached. The callback reads the sealNumberErrorView field when it runs, not
        // when it is attached.
        sealNumberInput?.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(text: Editable) {
                try {
                    sealNumberErrorView?.hide()
                    JobDetailsActivity.current()?.apply {
                        this.setShouldShowDialog(false)
                        this.onNothing()
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

        })
    }
    /**
     * Switches the seal row to input mode, forces capitals, registers the field with the current
     * JobDetailsActivity, loads the shared sealNumber value and highlights the label's last
     * character.
     */
    private fun setupSealNumberEdit(containerView: View) {
        containerView.findViewById<Group>(R.id.sealNoLabelGp).hide()
        containerView.findViewById<Group>(R.id.sealNoFieldGp).makeVisible()
        containerView.findViewById<AppCompatEditText>(R.id.etSealNumber).apply {
            // Assigning filters replaces the field's whole filter array, so any filter set earlier
            // on it is dropped.
            filters =  arrayOf(InputFilter.AllCaps())
        }
        JobDetailsActivity.current()?.registerInput(containerView.findViewById<AppCompatEditText>(R.id.etSealNumber))
        containerView.findViewById<AppCompatEditText>(R.id.etSealNumber).setText(sealNumber)
        containerView.findViewById<AppCompatTextView>(R.id.tvSealNumberLabel)
        .apply {
            val placeholderText =  this@ContainerInfoView.resources.getString(R.string.job_details_editable_seal_number_label, "")
            text = highlightLastCharacter(placeholderText)
        }
    }

    /**
     * Checks only rows whose input is visible, meaning rows in input mode; rows in label mode
     * pass. Every empty or invalid visible field clears its flag. With showErrors false the error
     * labels are hidden instead, so the same call can run silently.
     */
    fun validateAllFields(showErrors: Boolean): Boolean {
        var containerNoFilled = true
        var sealNoFilled = true
        var tareWeightFilled = true

        //Validate Editing Container No
        getEditingContainerView().forEach { editingView ->
            if (editingView.numberInput?.visibility == View.VISIBLE) {
                if (editingView.numberInput?.text.isNullOrEmpty()) {
                    // Logged before the error label is shown or hidden for an empty container
                    // number.
                    Log.d("CONINFO", "show: "+showErrors)
                    if (showErrors) {
                        editingView.errorView?.makeVisible()
                        editingView.errorView?.text = resources.getString(R.string.container_numer_required)
                    } else {
                        editingView.errorView?.hide()
                    }
                    // An empty visible container number fails validation whether or not its error
                    // is shown.
                    containerNoFilled = false
                }else{
                   // A non-empty number only has to be exactly 11 characters here; the check-digit
                   // test is not applied. The input !! holds because the input was just found
                   // visible. The && keeps an earlier failure from being overwritten.
                   containerNoFilled = validateContainerNumberLength(editingView.numberInput!!,editingView.errorView!!,showErrors) && containerNoFilled
                }
            } else { // If field is hidden /  not in editing mode
                // This method passes only true to setIsHidden, both for hidden container rows and
                // for visible seal and tare rows.
                JobDetailsActivity.current()?.setIsHidden(true)
            }
        }

        //Validate editing Seal Numbers
        getEditingSerialView().forEach { editingView ->
            if (editingView.sealInput?.visibility == View.VISIBLE) {
                JobDetailsActivity.current()?.setIsHidden(true)
                if (editingView.sealInput?.text.isNullOrEmpty()) {
                    if (showErrors) {
                        editingView.errorView?.makeVisible()
                        editingView.errorView?.text = resources.getString(R.string.serial_number_required)
                    } else {
                        editingView.errorView?.hide()
                    }
                    sealNoFilled = false
                }else{
                    // A filled seal clears any error left from an earlier failed check.
                    editingView.errorView?.hide()
                }
            }
        }

        //Validate editing Tare Weight
        getEditingTareWeightView().forEach { editingView ->
            if (editingView.tareWeightInput?.visibility == View.VISIBLE) {
                // Same pattern as the seal rows: visible tare weight fields are required to be
                // non-empty.
                JobDetailsActivity.current()?.setIsHidden(true)
                if (editingView.tareWeightInput?.text.isNullOrEmpty()) {
                    if (showErrors) {
                        editingView.errorView?.makeVisible()
                        editingView.errorView?.text = resources.getString(R.string.job_details_tare_weight_required)
                    } else {
                        editingView.errorView?.hide()
                    }
                    tareWeightFilled = false
                }else{
                    editingView.errorView?.hide()
                }
            }
        }


        Log.d("single__", "con: ${containerNoFilled},seal:${sealNoFilled},tare:${tareWeightFilled}")
        // True only when every visible container number, seal and tare weight field passed.
        if (!containerNoFilled || !sealNoFilled || !tareWeightFilled) return false
        return true
    }


    /**
     * Adds the container number rows for one container. An editable input is used when the job has
     * not ended and the driver reports the number. Otherwise read-only labels are shown for
     * type/size and number.
     */
    private fun addContainerNumberViews(
        container: ContainerNumberEntity,
        currentItem: NewJobListItem,
        containerList: List<ManifestContainerEntity>,
        isCfsEnabled: Boolean
    ) {
        if (currentItem.status != JobStatus.Ended && container.isDriverToReportContainerNumber) {
            addContainerNumberInputView(container, containerList, isCfsEnabled)
        } else {
            if (currentItem.containers?.size == 2) {
                // Read-only rows skip empty values, so a container can add zero, one or two labels
                // here.
                if (!container.containerTypeAndSize.isNullOrEmpty()) {


                    val containerView =
                        inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
                    containerView.text = buildLabelSpan(
                        i.toString(), container.containerTypeAndSize ?: "",
                        R.string.job_details_contaienr_type_label
                    )
                    addView(containerView)
                }

                if (!container.containerNumber.isNullOrEmpty()) {
                    val containerView =
                        inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
                    containerView.text = buildLabelSpan(
                        i.toString(), container.containerNumber ?: "",
                        R.string.job_details_container_label
                    )
                    addView(containerView)

                }
            } else {
                // Any container count other than two passes an empty index to the label resource.
                if (!container.containerTypeAndSize.isNullOrEmpty()) {
                    val containerView =
                        inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
                    containerView.text = buildLabelSpan(
                        "", container.containerTypeAndSize ?: "",
                        R.string.job_details_contaienr_type_label
                    )
                    addView(containerView)
                }

                if (!container.containerNumber.isNullOrEmpty()) {
                    val containerView =
                        inflate2(R.layout.include_job_details_none_editable_text_field) as TextView

                    containerView.text = buildLabelSpan(
                        "", container.containerNumber ?: "",
                        R.string.job_details_container_label
                    )



                    addView(containerView)

                }

            }
        }
    }

    /**
     * Formats resource with index and data, then styles the last data.length characters, which
     * assumes data ends the formatted string. Example: for data "ABCU1234560", only its 11 closing
     * characters are bolded.
     */
    private fun buildLabelSpan(index:String,data:String,resource: Int): Spannable {

        val exactString = resources.getString(resource, index,data)
        val spanString = SpannableString(exactString)

        spanString.setSpan(
            RelativeSizeSpan(1F),
            (exactString.length - data.length), spanString.length, 0
        )
        spanString.setSpan(
            StyleSpan(Typeface.BOLD),
            (exactString.length - data.length), spanString.length, 0
        )
        val font1 =
            Typeface.createFromAsset(context.assets, "fonts/common_font_bold.otf")
        spanString.setSpan(
            CustomTypefaceSpan(font1),
            (exactString.length - data.length), spanString.length, 0
        )
        return spanString

    }

    /**
     * Puts a container number row into input mode and loads it with the shared containerNumber
     * value. It also attaches a fresh suggestion adapter over containerList.
     */
    private fun setupContainerNumberEdit(
        containerList: List<ManifestContainerEntity>,
        container: View
    ) {
        container.findViewById<Group>(R.id.containerNumberInputFieldGp).makeVisible()
        container.findViewById<Group>(R.id.containerNumberEditGp).hide()
        val actvNo = container.findViewById<MyAutoCompleteTextView>(R.id.actvContainerNumber)
        // Registers the field with the current JobDetailsActivity, if one is present.
        JobDetailsActivity.current()?.registerInput(container.findViewById<MyAutoCompleteTextView>(R.id.actvContainerNumber))

               actvNo.apply {
                   filters =  arrayOf(InputFilter.AllCaps())
            }
            // Runs after the AllCaps filter is set, using the value the caller placed in
            // containerNumber.
            container.findViewById<MyAutoCompleteTextView>(R.id.actvContainerNumber).setText(containerNumber)



        container.findViewById<TextView?>(R.id.tvContainerNumberLabel)?.apply {
            val placeholderText =  this@ContainerInfoView.resources.getString(
                R.string.job_details_editable_container_number_label, "")
            text = highlightLastCharacter(placeholderText)
        }
         // A new adapter is built each time edit mode opens; threshold 1 makes suggestions start
         // after a single typed character.
         containerAdapter = ContainerDropAdapter(context, containerList)
        actvNo.setAdapter<ContainerDropAdapter>(containerAdapter as ContainerDropAdapter)
        actvNo.threshold = 1
        container.findViewById<TextView?>(R.id.tvContainerNumberError)?.hide()
    }
    /**
     * Inflates an editable container number row and stores its views in the container number
     * fields. The row opens in input mode when the number is empty, otherwise as a bold label with
     * an edit button.
     */
    private fun addContainerNumberInputView(
        containerInfo: ContainerNumberEntity,
        containerList: List<ManifestContainerEntity>,
        shouldAllowCFS: Boolean,
    ) {

        val containerView = inflate2(R.layout.include_custom_auto_complete_text_view, false)
        containerNumberInput = containerView.findViewById(R.id.actvContainerNumber)
        containerNumberErrorView = containerView.findViewById(R.id.tvContainerNumberError)
        containerNumberEditGroup = containerView.findViewById(R.id.containerNumberEditGp)
        containerNumberInputGroup = containerView.findViewById(R.id.containerNumberInputFieldGp)
        containerNumberValueView =  containerView.findViewById(R.id.tvContainerNumberValue)

        if (containerInfo.containerNumber.isNullOrEmpty()) {
            containerNumber = ""
            setupContainerNumberEdit(containerList, containerView)
        } else {
            containerView.findViewById<Group>(R.id.containerNumberEditGp).makeVisible()
            containerView.findViewById<Group>(R.id.containerNumberInputFieldGp).hide()
            containerView.findViewById<AppCompatTextView?>(R.id.tvContainerNumberValue)?.let {
                it.setBoldPlaceholderText(context, containerInfo.containerNumber ?: "", R.string.job_details_updated_container_no
                )
            }
            containerNumber = containerInfo.containerNumber ?: ""
        }
        // Restores this container's number into the shared field before reopening input mode,
        // since other rows may have changed it.
        containerView.findViewById<View>(R.id.btnContainerNumberEdit).setOnClickListener(){
            containerNumber = containerInfo.containerNumber ?: ""
            setupContainerNumberEdit(containerList, containerView)
        }
        addView(containerView)
    }


    /**
     * Called once per container after its views are collected. A null input, as on read-only rows,
     * skips the whole block, including the watcher.
     */
    private fun bindContainerNumberInput(
        etContainerNumber: MyAutoCompleteTextView?,
        containerNumberError: TextView?
    ) {
         etContainerNumber?.apply {
             this.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
                 itemJustSelected = true
                 // The adapter must hold ManifestContainerEntity items; the cast throws otherwise.
                 val item = adapterView.adapter.getItem(position)
                 val s = item as ManifestContainerEntity
                 // itemJustSelected is already true, so dismissal after this pick reports no
                 // reset; setText also fires ContainerNumberWatcher with the chosen number.
                 setText(s.containerNumber)
                 // Copies the picked entity's seal and tare weight into the input rows, with null
                 // values turned into empty strings.
                 fillSealAndTareWeight(s.sealNumber.orEmpty(),s.tareWeight.orEmpty())
                 containerItemsEventListener?.bindContainer(s)

             }
             // Set on the containerNumberInput field, which during showContainerAndSealView is the
             // same view as etContainerNumber. Closing without a pick calls onReset, and the flag
             // is then cleared for the next opening.
             this@ContainerInfoView.containerNumberInput?.setOnDismissListener{
                 if(!itemJustSelected) containerItemsEventListener?.onReset()
                  itemJustSelected = false
             }
        addTextChangedListener(ContainerNumberWatcher(containerNumberError, this@ContainerInfoView, this))
    }

    }

    /**
     * Snapshot of each holder's current text; rows without an input view give a null number.
     */
    fun getEditingContainerNo():List<EditingContainerNumbers>{
        return containerNumberEntries.map {
            EditingContainerNumbers(containerId = it.containerId, containerNo = it.numberInput?.text?.toString(), driverReport = it.driverToReport)
        }
    }

    /**
     * Returns fresh holder objects that point at the same live views, so changes made through them
     * affect the displayed rows.
     */
    fun getEditingContainerView():List<ContainerInputViews>{
        return containerNumberEntries.map {
            ContainerInputViews(containerId = it.containerId, numberInput = it.numberInput, errorView = it.errorView, driverToReport = it.driverToReport, valueView = it.valueView,   inputGroup = it.inputGroup,     editGroup = it.editGroup  )
        }
    }
    /**
     * Current seal text per holder, null where the row has no input.
     */
    fun getEditingSerialNo():List<EditingSerialNumbers>{
        return containerSealNumbers.map {
            EditingSerialNumbers(containerId = it.containerId, serialNo = it.sealInput?.text?.toString())
        }
    }
    /**
     * Live seal views per holder, used by fillSealAndTareWeight and validateAllFields.
     */
    fun getEditingSerialView():List<SealInputViews>{
        return containerSealNumbers.map {
            SealInputViews(containerId = it.containerId, sealInput = it.sealInput, errorView = it.errorView, inputLabel = it.inputLabel, valueView = it.valueView, inputGroup = it.inputGroup, editGroup = it.editGroup  )
        }
    }

    /**
     * A missing input yields an empty string rather than null.
     */
    fun getEditingTareWeight():List<EditingTareWeightNumbers>{
        return editingTareWeights.map {
            EditingTareWeightNumbers(containerId = it.containerId, tareWeight = it.tareWeightInput?.text?.toString().orEmpty())
        }
    }

    /**
     * Live tare weight views per holder, wrapped in new holder objects.
     */
    fun getEditingTareWeightView():List<TareWeightInputViews>{
        return editingTareWeights.map {
            TareWeightInputViews(containerId = it.containerId, tareWeightInput = it.tareWeightInput, errorView = it.errorView, valueView = it.valueView, inputGroup = it.inputGroup, editGroup = it.editGroup  )
        }
    }

    /**
     * Rebuilds the whole view. It clears the holders and child views, then handles each container
     * in order. Container number rows are always added; seal and tare rows only when
     * isContainerizedJob is true, with null treated as false. isEnabled is passed on as
     * isCfsEnabled.
     */
    fun showContainerAndSealView(
        jobDetails: NewJobListItem,
        containerList: List<ManifestContainerEntity>,
        isEnabled: Boolean
    ) {
        Log.d("containerView", "showContainerAndSealView: ")
        containerNumberEntries.clear()
        containerSealNumbers.clear()
        editingTareWeights.clear()
        removeAllViews()
        // Reset so the first container is numbered 1 after the increment in the loop.
        i = 0
        // The job's container count; every holder below gets it as containerId, and length!! holds
        // because the loop runs only when containers is non-null.
        val length = jobDetails.containers?.size
        this.currentJob = jobDetails
        jobDetails.containers?.forEach { container ->

            i++
            containerNumberInput = null; containerNumberErrorView = null; containerNumberValueView = null; containerNumberEditGroup = null; containerNumberInputGroup = null
            // Clearing the slots keeps one container's views from being packed into a later
            // container's holders when that container's rows are read-only.
            sealNumberInput = null; sealNumberErrorView = null; sealNumberValueView = null; sealNoLabelGroup = null; sealNoFieldGroup = null; sealNumberLabelView = null
            tareWeightInput = null; tareWeightErrorView = null; tareWeightValueView = null; tareWeightFieldGroup = null; tareWeightLabelGroup = null
            addContainerNumberViews(container, jobDetails, containerList, isEnabled)
            // Seal and tare weight rows are added only when the flag is true; the nested check
            // keeps the !! safe from null.
            if(jobDetails.isContainerizedJob != null){
                if (jobDetails.isContainerizedJob!!) {
                    addSealNumberViews(container, jobDetails)
                    addTareWeightViews(container, jobDetails)
                }
            }

            // The add*Views calls above store the views they inflate in the member fields, so
            // these entries must be built after those calls in the same iteration. On an ended job
            // no inputs are inflated, and the fields, cleared at the start of the iteration, stay
            // null.
            if (container.isDriverToReportContainerNumber) {

                containerNumberEntries.add(
                    ContainerInputViews(
                        containerId = length!!,
                        numberInput = containerNumberInput,
                        errorView = containerNumberErrorView,
                        driverToReport = container.isDriverToReportContainerNumber,
                        valueView =containerNumberValueView ,
                        inputGroup = containerNumberInputGroup,
                        editGroup = containerNumberEditGroup

                    )
                )
            }
            if (container.isDriverToReportSealNumber) {
                containerSealNumbers.add(
                    SealInputViews(
                        containerId = length!!,
                        sealInput = sealNumberInput,
                        errorView = sealNumberErrorView,
                        inputLabel = sealNumberLabelView,
                        valueView = sealNumberValueView,
                        inputGroup = sealNoFieldGroup,
                        editGroup = sealNoLabelGroup
                    )
                )
            }

            if (container.isDriverToReportTareWeight) {
                editingTareWeights.add(
                    TareWeightInputViews(
                        containerId = length!!,
                        tareWeightInput = tareWeightInput,
                        errorView = tareWeightErrorView,
                        valueView = tareWeightValueView,
                        editGroup = tareWeightLabelGroup,
                        inputGroup = tareWeightFieldGroup
                    )
                )
            }

            // Wires the dropdown and watcher for this container's input; a read-only container
            // passes null and nothing is bound.
            bindContainerNumberInput(containerNumberInput, containerNumberErrorView)
        }
    }

    /**
     * A null field gives the string "null", whose length of 4 fails the format test.
     */
    private fun validateContainerNumber(etContainerNumber: EditText?): Boolean {
        return isFormatValid(etContainerNumber?.text.toString())
    }

    /**
     * Passes only an exactly 11-character value and marks the activity hidden on every call.
     */
    private fun validateContainerNumberLength(etContainerNumber: AutoCompleteTextView, containerNumberError: TextView, showError: Boolean) : Boolean {
        // Error text appears only for a wrong length with showError set; an 11-character value
        // leaves the error view unchanged.
        if ((etContainerNumber.text.toString().length < 11) or (etContainerNumber.text.toString().length > 11))  {
            if (showError){
                containerNumberError.text = this.resources.getString(R.string.job_details_container_no_error)
                containerNumberError.makeVisible()
            } else {
                containerNumberError.hide()
            }
        }

        JobDetailsActivity.current()?.setIsHidden(true)
        return etContainerNumber.text.toString().length == 11
    }


    /**
     * Colours the final character red; an empty string would give a start of -1, so the label text
     * must not be empty.
     */
    private fun highlightLastCharacter(containerNo: String): Spannable {
        val spanString = SpannableString(containerNo)

        spanString.setSpan(
            ForegroundColorSpan(Color.RED),
            spanString.length - 1, spanString.length, 0
        )

        return spanString
    }


   /**
    * Accepts only 11 characters. The first four must be capital letters and the next two digits;
    * characters six to nine are checked as digits in the loop. The last character is compared with
    * the computed check digit.
    */
   private fun isFormatValid(containerNo: String): Boolean {
        if(containerNo.length < 11){
            return false
        }else if (containerNo.length == 11) {
            // The regexes require capitals, so lowercase letters fail here, before the
            // uppercaseChar call in the loop is reached.
            if (!(Regex("""^[A-Z]+$""").matches(containerNo.substring(0, 4))) || !(Regex("""^[0-9]+$""").matches(
                    containerNo.substring(4, 6)
                ))) return false
        } else return false
        var answer = 0
        val check = containerNo.last().toString()
        val loopValue = containerNo.length - 1




        // Covers the first 10 characters; index i is weighted by 2 to the power i, from 1 up to
        // 512.
        for (i in 0 until loopValue) {
            val sum: Int
            val preSum: Double
            if (i < 4) {
                try {
                    // Looks up the letter value from map; the caught exception turns a missing key
                    // into a rejection.
                    sum = map.get(containerNo[i].uppercaseChar().toString())!!
                    preSum = Math.pow(2.toDouble(), i.toDouble())
                } catch (e: NullPointerException) {
                    return false
                }

            } else {
                try {
                    // Characters six to nine are not covered by the regex; a non-digit there
                    // throws and rejects the number.
                    sum = Integer.parseInt(containerNo[i].toString())
                    preSum = Math.pow(2.toDouble(), i.toDouble())
                } catch (e: NumberFormatException) {
                    return false
                }
            }


            // The power of two is exact as a double, so toInt loses nothing.
            answer += sum * preSum.toInt()
        }
        // answer / 11 is integer division, so this is answer mod 11, then mod 10, turning a
        // remainder of 10 into 0. Example "ABCU1234560": letters give 10·1+12·2+13·4+32·8 = 342.
        // Digits give 1·16+2·32+3·64+4·128+5·256+6·512 = 5136. The total 5478 is 498·11, so the
        // remainder is 0 and the check digit "0" matches.
        return check == ((answer - floor((answer / 11).toDouble()) * 11) % 10).roundToInt().toString()

    }

}
