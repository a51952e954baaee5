/*
 * Builds a vertical stack of per-container rows for a job's detail screen and checks the input
 * fields those rows hold. setContainers clears the view, stores the job, the container-type list
 * and the editable flag, then calls addContainerRow once per container number starting at 1. After
 * each call it records a JobUpdateEntity holding whatever view references the row lookup left in
 * the shared fields. addContainerRow shows either an add-info button or a read-only summary of the
 * stored container data, and both buttons report the row number to the listener. getUpdateJob and
 * validateAll both read those recorded entries, so setContainers must run before either is used.
 */
package com.zenlenix.hcs.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.ui.ext.hide
import app.ui.ext.inflate2
import app.ui.ext.makeVisible
import app.ui.ext.setCountText
import app.ui.ext.setUnderlinedText
import com.google.android.material.button.MaterialButton
import com.zenlenix.hcs.entity.ContainerTypeEntity
import com.zenlenix.hcs.entity.JobUpdateBody
import com.zenlenix.hcs.entity.JobUpdateEntity
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.view.activity.JobDetailsActivity
import com.testcity.liuyao.searchablespinner.MyAutoCompleteTextView
import io.zenlenix.thailand.dms.prod.R
import ui.weighing.inputs.ContainerCallback

class JobDetailContainerView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    /**
     * Two-argument form used when the view is inflated from XML; it delegates with zero default
     * style attribute and resource.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0, 0)

    init {
        // Every addView call below appends, so rows appear top to bottom in the order they are
        // added.
        orientation = VERTICAL
    }

    // Numeric values of the letters of a container code
    val map : HashMap<String,Int>  = hashMapOf(
    "A" to 10,"B" to 12,"C" to 13,
        "D" to 14,"E" to 15,"F" to 16,
        "G" to 17,"H" to 18,"I" to 19,
        "J" to 20,"K" to 21,"L" to 23,
        "M" to 24,"N" to 25,"O" to 26,
        "P" to 27,"Q" to 28,"R" to 29,
        "S" to 30,"T" to 31,"U" to 32,
        "V" to 34,"W" to 35,"X" to 36,
        "Y" to 37,"Z" to 38
    )

    /**
     * Holds one entry per container in row order, so index i belongs to row i + 1;
     * validateContainerType depends on this when it reads getUpdateJob[view_count - 1].
     */
    val jobUpdateView: MutableList<JobUpdateEntity> = arrayListOf()

    private var pendingValueH: String = ""
    private var pendingValueI: String = ""
    private var pendingValueJ: String = ""
    private var pendingValueK: String = ""
    private var pendingValueL: String = ""
    private var pendingValueM: String = ""
    private var pendingValueN: String = ""
    private var pendingValueO: String = ""
    private var pendingValueP: String = ""
    private var pendingValueQ: String = ""
    private var pendingValueR: String = ""
    private var pendingValueS: String = ""

    /**
     * Rebuilt on every access from the current text of the recorded views, so it always reflects
     * live input. A null view gives null strings. The container type text is turned into an id by
     * findContainerTypeId, so a typed name that matches no entry becomes -1.
     */
    val getUpdateJob: List<JobUpdateBody>
        get() {
        return jobUpdateView.map { viewItem ->
            JobUpdateBody( id =  viewItem.id,
            containerType =  findContainerTypeId(
                viewItem.containerType?.text?.toString()
            ),
            containerNo =  viewItem.containerNo?.text?.toString(),
            sealNo =  viewItem.sealNo?.text?.toString(),
            tareWeight =  viewItem.tareWeight?.text?.toString(),)
        }
    }


    /**
     * Compares names by exact, case-sensitive equality, and the first match wins when names
     * repeat. A null or empty name skips the search and returns -1. Before setContainers runs,
     * containerTypes is empty, so every lookup returns -1.
     */
    private fun findContainerTypeId(containerTypeName: String?): Int {
        // Set a default that is not a valid ID
        var containerTypeId = -1

        if (!containerTypeName.isNullOrEmpty()) {
            try {
                // Find the matching container type in the list
                val foundContainer = containerTypes.firstOrNull { it.name == containerTypeName }

                // Without a match the default -1 is kept
                containerTypeId = foundContainer?.id ?: -1

            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        Log.d("validate__ ","find value: $containerTypeId")
        return containerTypeId
    }

    var containerItemsEventListener: ContainerCallback? = null

    /**
     * Assigned by setContainers before any row is built; addContainerNumberRow and
     * addContainerTypeRow read it, so calling them earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var jobDetails: NewJobListItem

    private var containerCount: Int = 0

    /**
     * Lookup list for findContainerTypeId, replaced on each setContainers call.
     */
    private var containerTypes: List<ContainerTypeEntity> = emptyList()

    /**
     * These fields are overwritten by each addContainerRow call, and setContainers copies them
     * into a JobUpdateEntity right afterwards, so each entry captures its own row's views. Fields
     * that addContainerRow never assigns keep their current value, which starts as null.
     */
    private var containerNoView: MyAutoCompleteTextView? = null
    private var containerTypeView: AppCompatAutoCompleteTextView? = null
    private var sealNoView: EditText? = null
    private var tareWeightView: AppCompatEditText? = null
    private var containerNoGroup: Group? = null
    private var sealGroup: Group? = null
    private var tareWeightGroup: Group? = null
    private var tvContainerError: TextView? = null
    private var tvSealError: TextView? = null
    private var tareWeightLabel: AppCompatTextView? = null
    private var containerGroupA : Group? = null
    private var containerErrorLabelB :  AppCompatTextView? = null
    private var containerGroupC : Group? = null
    private var containerGroupD : Group? = null
    private var containerErrorLabelE :  AppCompatTextView? = null
    private var containerGroupF : Group? = null
    private var containerGroupG : Group? = null
    private var dividerView : View? = null
    private var conTypeError: AppCompatTextView? = null
    private var tareWeightError: AppCompatTextView? = null
    private var sealErrorView: AppCompatTextView? = null
    /**
     * Latest length-check results: isContainerNoValid for row 1 and isContainerTypeValid for any
     * other row. validateContainerNumber passes their conjunction to the activity.
     */
    private var isContainerNoValid = true
    private var isContainerTypeValid = true

    // Shows or hides the length error; the result is true only for exactly 11 characters
    private fun validateContainerNumberLength( etContainerNumber: EditText, tvErrorLabel: TextView?,showError: Boolean):Boolean {
        // Counts characters exactly as typed, spaces included. For example, a 10-character entry
        // fails and, when showError is true, shows the error text.
        val containerNumberLength = etContainerNumber.text.toString().length
        // True only when the length is exactly 11. At exactly 11 the label is hidden.
        val isValid = (containerNumberLength == 11)
        // When the check fails and showError is false, the label is hidden, so a silent check also
        // clears an error shown earlier.
        if (!isValid) {
            if (showError) {
                tvErrorLabel?.makeVisible()
                tvErrorLabel?.setText(R.string.job_details_container_no_error)
            }
            else {
                tvErrorLabel?.hide()
            }
        }
        else {
            tvErrorLabel?.hide()
        }
        return isValid
    }



    /**
     * Returns true when the field is null or not VISIBLE, so hidden fields never block validation.
     * Empty text returns false and shows the required message when showError is true. Otherwise
     * the length rule decides, and the result is also forwarded to the activity.
     */
    private fun validateContainerNumber(etContainer: EditText?, tvErrorLabel: TextView?, view_count: Int,showError: Boolean): Boolean {
        var isConNoValid : Boolean  = true
        try{
            if (etContainer != null) {
                if (etContainer.visibility == View.VISIBLE) {
                    val containerNumber = etContainer.text
                    if (containerNumber.isNullOrEmpty()) {
                        if(showError) {
                            tvErrorLabel?.makeVisible()
                            tvErrorLabel?.setText(R.string.container_numer_required)
                        }
                        else {
                            tvErrorLabel?.hide()
                        }
                        isConNoValid =false
                        return false
                    }
                    else {
                        // Row 1 writes one flag and every other row writes the second flag, so
                        // with several rows the last later row checked decides that second flag.
                        if (view_count == 1) {
                            isContainerNoValid  = validateContainerNumberLength(etContainer, tvErrorLabel, showError)
                        }
                        else {
                            isContainerTypeValid = validateContainerNumberLength(etContainer, tvErrorLabel, showError)
                        }

                        // When getInstance returns null, nothing is forwarded and validation
                        // continues.
                        JobDetailsActivity.getInstance()?.setIsHidden(isContainerNoValid && isContainerTypeValid)
                        // Runs the length check again on the same text and label; the returned
                        // value comes from this call.
                        isConNoValid =validateContainerNumberLength(etContainer, tvErrorLabel, showError)

                        return isConNoValid
                    }
                }
            }
        }catch (ex: NullPointerException){
            // A NullPointerException here is printed and the method falls through to return true,
            // so the field counts as valid.
            ex.printStackTrace()
        }

        return true
    }


    /**
     * Returns true when the field is null or not VISIBLE. Empty text with showError shows the type
     * error and returns false. In every other case, including empty text without showError, the
     * typed name is mapped through getUpdateJob, and an id of -1 makes the row invalid. When
     * showError is false, the label is hidden.
     */
    private fun validateContainerType(addType: AppCompatAutoCompleteTextView?, error: AppCompatTextView?,showError: Boolean,view_count: Int): Boolean {
        var isTypeValid = true

        try{
            if (addType != null) {
                if (addType.visibility == View.VISIBLE) {
                    val containerType = addType.text
                    if (containerType.isNullOrEmpty() && showError) {
                        error?.makeVisible()
                        error?.setText(R.string.job_details_container_type_error_message)

                        if (addType.text.isNullOrEmpty()) {
                            isTypeValid = false
                        }
                    }
                    else {
                        try{
                            Log.d("view_count","$view_count")
                            // For example, view_count 2 reads index 1, the second row's entry. An
                            // out-of-range index is caught and leaves isTypeValid true.
                            isTypeValid =  getUpdateJob[view_count-1 ].containerType != -1
                        } catch (e : IndexOutOfBoundsException){
                            e.printStackTrace()
                        }

                        if (!isTypeValid && showError) {
                            error?.makeVisible()
                            error?.setText(R.string.job_details_container_type_wrong_message)
                        }
                        else {
                            error?.hide()
                        }

                    }
                    return isTypeValid
                }
            }
        }catch (ex: NullPointerException){
            ex.printStackTrace()
        }


        return true
    }


    /**
     * Inflates the button row without attaching it, stores its field views in the shared fields,
     * and tags both buttons with count. It then decides which button is visible from the job's
     * stored containers. Any detail rows it adds are appended before rowView, so they appear above
     * the buttons.
     */
    private fun addContainerRow(count: Int, isEditable: Boolean,jobDetail: NewJobListItem,containerEventListener: OnContainerActionListener?) {
        val rowView = inflate2(R.layout.item_add_container_info_button_view, false)
        containerNoView = rowView.findViewById(R.id.actvContainerNumber)
        containerTypeView = rowView.findViewById(R.id.actvContainerType)
        sealNoView = rowView.findViewById(R.id.etSealNumber)
        tareWeightView = rowView.findViewById(R.id.etTareWeight)
        tvContainerError = rowView.findViewById(R.id.tvContainerNumberError)
        conTypeError = rowView.findViewById(R.id.tvContainerTypeError)
        tvSealError = rowView.findViewById(R.id.tvSealNumberError)
        tareWeightError = rowView.findViewById(R.id.tvTareWeightError)



        val addContainerInfo =
            rowView.findViewById<MaterialButton>(ResourceIds.addContainerInfoButtonViewId)
        // The tag holds the Int row number; the click handlers read it back through
        // toString().toInt().
        addContainerInfo.tag = count
        val addContainerButton =
            rowView.findViewById<Button>(ResourceIds.addContainerInfoButton)
        addContainerButton.tag = count
        // isEditable is true whenever the count differs from 1 (see setContainers). For example,
        // row 2 of two gets " 2" in its label, while a single-container job gets an empty suffix.
        addContainerButton.text =
            if(isEditable) resources.getString(
                R.string.job_details_add_container_info_button,
                " $count"
            ) else
                resources.getString(R.string.job_details_add_container_info_button, "")
        if (isEditable) {
            val editableText =
                resources.getString(R.string.job_details_info_editable_text, " $count")
            addContainerInfo.setUnderlinedText(
                context = context,
                data = editableText
            )
        } else {
            val editableText =
                resources.getString(R.string.job_details_info_editable_text, "")
            addContainerInfo.setUnderlinedText(
                context = context,
                data = editableText
            )
        }
        // Selects stored containers that are entirely blank: no number, type id 0, no seal, and
        // tare weight empty or "0". A null containers list yields null and leads to the else
        // branch.
        val existsEntityContainers = jobDetail.containers?.filter {
            val containerNo = it.containerNumber
            val containerType = it.containerTypeAndSizeId
            val sealNo = it.sealNumber
            val tareWeight = it.tareWeight
            containerNo.isNullOrEmpty() && containerType == 0 && sealNo.isNullOrEmpty() && (tareWeight.isNullOrEmpty() || tareWeight == "0")
        }
        // Whenever exactly one blank container exists, the add button is shown and the info link
        // hidden, for any row number; both count branches do the same apart from logging. With two
        // or more blank containers, the buttons keep the layout's visibility.
        if (!existsEntityContainers.isNullOrEmpty()) {
                if (count ==1 ) {
                    Log.d("Add_Con_info","count:$count")
                    if (existsEntityContainers.size == 1){
                        addContainerButton.makeVisible()
                        addContainerInfo.hide()
                    }

                } else {
                    Log.d("Add_Con_info","count:$count,${existsEntityContainers.size}")
                    if(existsEntityContainers.size == 1) {
                        addContainerButton.makeVisible()
                        addContainerInfo.hide()
                    }
                }

            }
        else {
            // With no blank containers: a double-mount job with exactly two stored containers gets
            // detail rows for this row. A single-mount job with exactly one stored container gets
            // details on row 1, while other rows show the add button. Any other size leaves the
            // layout defaults.
            if(jobDetail.isDoubleMount) {
                val containerSize = jobDetail.containers?.size
                if (containerSize != null &&  containerSize ==2)  {
                    addContainerDetailRows(count,isEditable,jobDetail )
                    addContainerButton.hide()
                    addContainerInfo.makeVisible()
                }
            } else {
                val containerSize = jobDetail.containers?.size
                if (containerSize != null &&  containerSize ==1 )  {
                    if (count ==1 ) {
                        addContainerDetailRows(count, isEditable, jobDetail)
                        addContainerButton.hide()
                        addContainerInfo.makeVisible()
                    }
                    else {
                        addContainerButton.makeVisible()
                        addContainerInfo.hide()
                    }
                }
            }
        }


        // Reads the tag from this row's own button, so the listener receives the 1-based row
        // number.
        addContainerButton.setOnClickListener { view ->
            Log.d("Add_Container_info","On Clicked")
            val position =
                rowView.findViewById<Button>(ResourceIds.addContainerInfoButton).tag.toString()
            containerEventListener?.onContainerAction(position.toInt())
        }

        addContainerInfo.setOnClickListener { view ->
            val position = rowView.findViewById<MaterialButton>(
                ResourceIds.addContainerInfoButtonViewId).tag.toString()
            containerEventListener?.onContainerAction(position.toInt())

            return@setOnClickListener
        }
        addView(rowView)
        // Added after rowView, so the divider sits below the button row.
        addDividerLine(jobDetail.isDoubleMount, count)
    }

    /**
     * Display order is type, number, seal, then tare weight, because each helper appends its own
     * view.
     */
    private fun addContainerDetailRows(count: Int, isEditable: Boolean,jobDetail: NewJobListItem) {
        addContainerTypeRow(count, isEditable)
        addContainerNumberRow(count, isEditable)
        addSealNumberRow(count, isEditable,jobDetail)
        addTareWeightRow(count, isEditable,jobDetail,false)
    }




    /**
     * Reads the stored jobDetails, not a parameter. For example, row 2 of a double-mount job uses
     * containers[1], while single-mount always uses index 0. This method is only reached after
     * containers was checked non-null with size 1 or 2.
     */
    private fun addContainerNumberRow(count: Int, isEditable: Boolean) {
        val container = inflate2(R.layout.include_job_details_none_editable_text_field) as TextView

        val position = if (jobDetails.isDoubleMount) count - 1 else 0
        val containerNo = jobDetails.containers!![position].containerNumber
        val selectedName = if (containerNo.isNullOrEmpty()) "-" else containerNo

        container.setCountText(
            context,
            isEditable,
            count.toString(),
            selectedName,
            R.string.job_details_updated_container_number
        )
        addView(container)
    }

    private fun addContainerTypeRow(
        count: Int,
        isEditable: Boolean
    ) {
        val container = inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
        val position = if (jobDetails.isDoubleMount) count - 1 else 0
        // In double-mount mode an empty type skips setCountText, but the view is still added with
        // the layout's own text. Single-mount shows "-" instead.
        val containerTypeAndSize = jobDetails.containers!![position].containerTypeAndSize
        if(jobDetails.isDoubleMount) {
            if(!containerTypeAndSize.isNullOrEmpty()) {
                container.setCountText(
                    context,
                    isEditable,
                    count.toString(),
                    containerTypeAndSize,
                    R.string.job_details_updated_container_type
                )

            }
        }
         else {
            val selectedName = if (containerTypeAndSize.isNullOrEmpty()) "-" else containerTypeAndSize
            container.setCountText(
                context,
                isEditable,
                count.toString(),
                selectedName,
                R.string.job_details_updated_container_type
            )
        }

        addView(container)

    }


    /**
     * Null or empty tare weight is passed on unchanged and becomes " -" in addTextRow. Otherwise "
     * KG" is appended, so "2200" is shown as " 2200 KG".
     */
    private fun addTareWeightRow(count: Int, isEditable: Boolean,jobDetail: NewJobListItem,value:Boolean) {
        val position = if (jobDetail.isDoubleMount) count - 1 else 0
        val tareWeight = jobDetail.containers?.get(position)?.tareWeight
        val selectedName = if(tareWeight.isNullOrEmpty()) tareWeight else tareWeight +" KG"
        addTextRow(
            "",
            R.string.job_details_updated_container_tare_weight,
            selectedName
        )

    }

    /**
     * Uses the same index rule as the other detail rows; the seal number goes straight to
     * addTextRow, which handles an empty value.
     */
    private fun addSealNumberRow(
        count: Int, isEditable: Boolean,jobDetail: NewJobListItem) {
        val position = if (jobDetail.isDoubleMount) count - 1 else 0
        val sealNumber = jobDetail.containers?.get(position)?.sealNumber
        addTextRow(
            "",
            R.string.job_details_updated_container_seal_no,
        sealNumber
        )
    }

    /**
     * Uses the class field isEditable, not a parameter, and prefixes the value with a space; null
     * or empty text becomes " -".
     */
    private fun addTextRow(
        title: String,
        @StringRes textStringId: Int,
        text: String?
    ) {
        val container = inflate2(R.layout.include_job_details_none_editable_text_field) as TextView
        val selectedName =   if (text.isNullOrEmpty()) " -" else  " $text"
        container.setCountText(
            context,
            isEditable,
            title,
            selectedName,
            textStringId
        )
        addView(container)
    }


    /**
     * A divider is added only for row 1 of a double-mount job when isEditable is true; in every
     * other case no divider is added.
     */
    private fun addDividerLine(isDoubleMount: Boolean, count: Int) {
        val divider      = View(context)

        if (isDoubleMount) {
            if (count == 1 && isEditable) {
                divider.setBackgroundResource(R.drawable.bgr_underline)
                addView(divider)
            } else {
                removeView(divider)
            }
        }
    }



    /**
     * Set by setContainers to true for any container count other than 1, including 0.
     */
    private var isEditable = false

    /**
     * Safe to call again on refresh: views and entries are cleared first, so rows are never
     * duplicated. With numberOfContainers 0 the loop is empty, and validateAll later returns true.
     */
    fun setContainers(
        numberOfContainers: Int,
        containerType: List<ContainerTypeEntity>,
        containerSuggestions: List<ManifestContainerEntity>,
        jobDetails: NewJobListItem,
        clickListener: OnContainerActionListener
    ) {

        this.removeAllViews()
        jobUpdateView.clear()
        this.jobDetails = jobDetails


        containerCount = numberOfContainers
        containerTypes = containerType
        isEditable = numberOfContainers != 1

        // addContainerRow must run before the entry is created, because the entry copies the view
        // fields that this row's lookup just assigned.
        for (count in 1..numberOfContainers) {
           addContainerRow(count,isEditable,jobDetails,clickListener)
           jobUpdateView.add(
               JobUpdateEntity(count,
                   containerTypeView,
                   conTypeError,
                   containerNoView,
                   tvContainerError,
                   sealNoView,
                   tvSealError,
                   tareWeightView,
                   tareWeightError,
                   sealErrorView,
                   containerNoGroup,
                   sealGroup,
                   tareWeightLabel,
                   tareWeightGroup,
                   containerGroupA,
                   containerErrorLabelB,
                   containerGroupC,
                   containerGroupD,
                   containerErrorLabelE,
                   containerGroupF,
                   containerGroupG,
                   dividerView)
           )

        }

    }



    /**
     * Returns true when the field is null or not VISIBLE. Empty text returns false, showing the
     * required message only when showError is true. Non-empty text hides the label and returns
     * true.
     */
    private fun validateSealNumber(sNumber: EditText?, numberError: TextView?,showError: Boolean):Boolean {
        Log.d("input_check","seal->show: $showError")

        try {
            if (sNumber != null) {
                if (sNumber.visibility == View.VISIBLE) {
                    val sealNumber = sNumber.text
                    if (sealNumber.isNullOrEmpty()) {
                        if(showError) {
                        numberError?.makeVisible()
                        numberError?.setText(R.string.serial_number_required)
                        }
                        else {
                            numberError?.hide()
                        }
                        return false
                    }
                    else {
                        numberError?.hide()
                        return true
                    }
                }
            }

        }catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        return true
    }

    /**
     * Has no exception handling, unlike the other checks. Null or hidden fields pass. Empty text
     * returns false. Non-empty text returns true without touching the label.
     */
    private fun validateTareWeight(tareWeight: AppCompatEditText?,twError: AppCompatTextView?,showError: Boolean): Boolean {
            if (tareWeight != null) {
                if (tareWeight.visibility == View.VISIBLE) {
                    val tWeight = tareWeight.text
                    if (tWeight.isNullOrEmpty()) {
                        if(showError) {
                        twError?.makeVisible()
                        twError?.setText(R.string.job_details_tare_weight_required)
                        }
                        else   {
                            twError?.hide()
                        }
                        val weight = tareWeight.text
                        if (weight.isNullOrEmpty()) {
                            return false
                        }
                    }
                }
            }

        return true
    }


    /**
     * Runs all four checks on every recorded row and combines the results per field. Returns true
     * when no rows are recorded, or when a NullPointerException or IndexOutOfBoundsException is
     * caught. Labels are shown only when showError is true.
     */
    fun validateAll(showError: Boolean):Boolean {
        var isContainerValid = true
        var isTypeValid = true
        var isSealValid = true
        var isTareWeightValid = true
        try {
            Log.d("button_clicked"," size,${jobUpdateView.size}")
            val jobViewSize = jobUpdateView.size
            if (jobViewSize != 0) {
                // The first container's results are combined with those of all the following ones
                var isFirstContainerValid = true
                var isFirstSealValid = true
                var isFirstTypeValid = true
                var isFirstTareWeightValid = true
                var isNextContainerValid = true
                var isNextSealValid = true
                var isNextTypeValid = true
                var isNextTareWeightValid = true
                var count = 0
                for (index in jobUpdateView) {
                    count++
                    if (count == 1) {
                        isFirstContainerValid = validateContainerNumber(
                            index.containerNo,
                            index.tvContainerError,count,showError)
                        isFirstSealValid =  validateSealNumber(
                            index.sealNo,
                            index.tvSealError,showError)
                        isFirstTypeValid = validateContainerType(
                            index.containerType,
                            index.conTypeError,showError,count)
                        isFirstTareWeightValid =  validateTareWeight(
                            index.tareWeight,
                            index.tareWeightError,showError)
                    }
                     else {
                        // The check call sits left of && so it still runs, and updates its label,
                        // after an earlier row has failed.
                        isNextContainerValid = validateContainerNumber(
                            index.containerNo,
                            index.tvContainerError,count,showError) && isNextContainerValid
                        isNextSealValid =  validateSealNumber(
                            index.sealNo,
                            index.tvSealError,showError) && isNextSealValid
                        isNextTypeValid = validateContainerType(
                            index.containerType,
                            index.conTypeError,showError,count) && isNextTypeValid
                        isNextTareWeightValid  = validateTareWeight(
                            index.tareWeight,
                            index.tareWeightError,showError) && isNextTareWeightValid
                    }
                    // The isNext flags stay false once any later container fails. With a single
                    // container they stay true, and only the first container's checks count.
                    isContainerValid = isFirstContainerValid && isNextContainerValid
                    isSealValid = isFirstSealValid && isNextSealValid
                    isTypeValid = isFirstTypeValid && isNextTypeValid
                    isTareWeightValid = isFirstTareWeightValid && isNextTareWeightValid
                }
                Log.d("validate__","type:$isTypeValid,con:$isContainerValid,s:$isSealValid,t:$isTareWeightValid")
                return isContainerValid  && isTypeValid && isSealValid && isTareWeightValid
            }

        }catch(ex: NullPointerException) {
          ex.printStackTrace()
        }catch (iex: IndexOutOfBoundsException) {
            iex.printStackTrace()
        }


        // Reached only when jobUpdateView is empty or one of the caught exceptions was thrown.
        return true
    }


    /**
     * Implemented by the caller of setContainers. It receives the 1-based row number taken from
     * the clicked button's tag.
     */
    interface OnContainerActionListener {
        fun onContainerAction(position: Int)
    }



}
