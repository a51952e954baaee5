package com.zenlenix.hcs.view.activity

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import chat.GroupChatFragment
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.BroadcastInfo
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.ui.model.NewJobListItem
import ext.hide
import ext.makeVisible
import app.chat.ContainerCollectionFragment
import fragment.JobListFragment
import io.zenlenix.thailand.dms.prod.R
import app.network.JobRepository
import span.CustomTypefaceSpan
import app.viewmodel.DriverProfileViewModel

class NewJobDetailsActivity : BaseActivity(), ContainerCollectionFragment.CollectionCallback,
    GroupChatFragment.CloseChatListener {
    private var attachments = ArrayList<AttachmentEntity>()
    private var epodAttachments = ArrayList<AttachmentEntity>()
    private var attachmentRequests = ArrayList<JobAttachmentRequest>()
    private var currentLocationStatus = ""
    private lateinit var profileViewModel: DriverProfileViewModel
    private lateinit var fetchedJobDetails: NewJobListItem

    /**
     * Copies stored attachment requests for this job into attachmentRequests, skipping any fileId
     * already there. Requests already in the list are left unchanged, so calling this more than
     * once adds nothing new.
     */
    private fun addJobAttachments() {
        val attRequests =
            JobRepository.getAttachementsRequest().filter { it.jobId == getJobId2() }
        if (attRequests.isNotEmpty()) {
            // Each new entry is appended before the next request is checked, so two stored
            // requests with the same fileId yield one entry.
            for (request in attRequests) {
                var isMatch = false
                for (attachment in attachmentRequests) {
                    if (attachment.fileId == request.fileId) {
                        isMatch = true
                        break
                    }
                }
                if (isMatch.not()) {
                    // Each copy is built with the flag set to true and a fixed 100, whatever
                    // values the stored request had.
                    attachmentRequests.add(
                        JobAttachmentRequest(
                            true,
                            request.fileId,
                            request.fileUrl,
                            100,
                            jobId = getJobId2()
                        )
                    )
                }
            }
        }
    }

    /**
     * containerType 1 lays out a single-container job. Any other value lays out two slots. Both
     * paths read containers!![0], so containers must be non-null and non-empty, or this throws.
     */
    private fun bindContainerInfo(containerType: Int, isEdit: Boolean) {
        if (containerType == 1) {
            val container = fetchedJobDetails.containers!![0]

            findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).hide()
            findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).hide()

            // The filled-in card appears only when both number and type/size are present. If
            // either is missing, the enter button is shown instead.
            if (container.containerNumber.isNullOrEmpty().not() && container.containerTypeAndSize.isNullOrEmpty().not()) {
                findViewById<ConstraintLayout>(R.id.constraintSelectedContainer1Info).makeVisible()
                findViewById<TextView>(R.id.editContainer1Info).text =
                    if (isEdit) getString(R.string.new_job_detail_edit_container_info) else getString(
                        R.string.new_job_detail_edit_container_1_info
                    )

                // Left-pickup is offered only while locationStatus is exactly "FromArrived" and
                // the container details are complete.
                if (fetchedJobDetails.locationStatus == "FromArrived")
                    findViewById<AppCompatButton>(R.id.btnLeftPickUp).makeVisible()
                else findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()

                findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).hide()
                // Seal "S1" and tare "2200" give "S1 | 2200 KG". Tare alone gives "2200 KG", seal
                // alone gives "S1", and the line is hidden when both are empty.
                if (container.sealNumber.isNullOrEmpty().not() && container.tareWeight.isNullOrEmpty()
                        .not()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text =
                        "${container.sealNumber} | ${container.tareWeight} KG"
                } else if (container.sealNumber.isNullOrEmpty() && container.tareWeight.isNullOrEmpty()
                        .not()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text =
                        "${container.tareWeight} KG"
                } else if (container.sealNumber.isNullOrEmpty().not() && container.tareWeight.isNullOrEmpty()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text = container.sealNumber
                } else findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).hide()


                if (container.containerTypeAndSize.isNullOrEmpty().not() && container.containerNumber.isNullOrEmpty().not()) {
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).text =
                        "${container.containerTypeAndSize} | ${container.containerNumber}"
                } else if (container.containerTypeAndSize.isNullOrEmpty()
                        && container.containerNumber.isNullOrEmpty().not()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).text = container.containerNumber
                } else if (container.containerTypeAndSize.isNullOrEmpty()
                        .not() && container.containerNumber.isNullOrEmpty()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).text =
                        container.containerTypeAndSize
                } else findViewById<TextView>(R.id.tvContainer1SizeAndNumber).hide()
            } else {
                findViewById<ConstraintLayout>(R.id.constraintSelectedContainer1Info).hide()
                findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).makeVisible()
                findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).text = if (isEdit) getString(
                    R.string.new_job_detail_enter_container_info
                ) else getString(R.string.new_job_detail_enter_container_1_info)
                findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()
            }

            // The card and the button share one handler. A profile load is started and
            // pendingAction records which container the tap was for.
            findViewById<RelativeLayout>(R.id.containerInfoContainer0).setOnClickListener {
                profileViewModel.loadProfile()
                pendingAction = CONTAINER_1_INFO
            }
            findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).setOnClickListener {
                profileViewModel.loadProfile()
                pendingAction = CONTAINER_1_INFO
            }
        } else {
            // In the two-slot layout only the first slot's label text is set here. Its visibility
            // is not changed.
            val container = fetchedJobDetails.containers!![0]
            if (container.containerNumber.isNullOrEmpty().not() && container.containerTypeAndSize.isNullOrEmpty().not()) {
                findViewById<TextView>(R.id.editContainer1Info).text =
                    getString(R.string.new_job_detail_edit_container_1_info)
            } else findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).text = getString(
                R.string.new_job_detail_enter_container_1_info
            )


            if (fetchedJobDetails.containers!!.size > 1) {
                val container = fetchedJobDetails.containers!![1]
                if (container.containerNumber.isNullOrEmpty()
                        .not() && container.containerTypeAndSize.isNullOrEmpty().not()
                ) {
                    findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).makeVisible()
                    findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).hide()
                    // Here the left-pickup button follows the second container. If that container
                    // is incomplete or absent, the button's visibility is left as it was.
                    if (fetchedJobDetails.locationStatus == "FromArrived") findViewById<AppCompatButton>(
                        R.id.btnLeftPickUp
                    ).makeVisible()
                    else findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()

                    if (container.sealNumber.isNullOrEmpty()
                            .not() && container.tareWeight.isNullOrEmpty().not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).text =
                            "${container.sealNumber} | ${container.tareWeight} KG"
                    } else if (container.sealNumber.isNullOrEmpty() && container.tareWeight.isNullOrEmpty()
                            .not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).text =
                            "${container.tareWeight} KG"
                    } else if (container.sealNumber.isNullOrEmpty()
                            .not() && container.tareWeight.isNullOrEmpty()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).text = container.sealNumber
                    } else findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).hide()


                    if (container.containerTypeAndSize.isNullOrEmpty()
                            .not() && container.containerNumber.isNullOrEmpty().not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).text =
                            "${container.containerTypeAndSize} | ${container.containerNumber}"
                    } else if (container.containerTypeAndSize.isNullOrEmpty()
                            && container.containerNumber.isNullOrEmpty().not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).text =
                            container.containerNumber
                    } else if (container.containerTypeAndSize.isNullOrEmpty()
                            .not() && container.containerNumber.isNullOrEmpty()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).text =
                            container.containerTypeAndSize
                    } else findViewById<TextView>(R.id.tvContainer2SizeAndNumber).hide()
                } else {
                    findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).hide()
                    findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).makeVisible()
                }

                findViewById<RelativeLayout>(R.id.containerInfoContainer1).setOnClickListener {
                    profileViewModel.loadProfile()
                    pendingAction = CONTAINER_2_INFO
                }

                findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).setOnClickListener {
                    profileViewModel.loadProfile()
                    pendingAction = CONTAINER_2_INFO
                }
            } else {
                // With only one container on a two-slot job, the second slot always offers entry.
                // Its tap uses DUAL_CONTAINER_INFO rather than CONTAINER_2_INFO.
                findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).hide()
                findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).makeVisible()
                findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).setOnClickListener {
                    profileViewModel.loadProfile()
                    pendingAction = DUAL_CONTAINER_INFO
                }
            }

        }
    }

    /**
     * The list fragment is updated only when the screen came from a dialog. Its failures are
     * caught and printed so that finish() always runs.
     */
    private fun finishWithBroadcast() {
        if (isFromDialog()) {
            val jobInfo =
                Pair(isFromDialog(), BroadcastInfo(isBroadcastIntent(), false))
            try {
                JobListFragment.getInstance()?.setBroadcastState(jobInfo)
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        finish()
    }

    /**
     * Styles text from startStyle to the end in bold. For example, "Job: 42" with startStyle 5
     * bolds "42". startStyle must lie in 0..text.length or setSpan throws. If it equals the
     * length, the spans are empty.
     */
    private fun buildBoldSpannable(startStyle: Int, text: String): Spannable {
        val strSpan = SpannableStringBuilder(text)
        strSpan.setSpan(
            RelativeSizeSpan(1f),
            startStyle,
            strSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strSpan.setSpan(
            StyleSpan(Typeface.BOLD),
            startStyle,
            strSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The font is loaded from assets on every call. If the file is missing, createFromAsset
        // throws.
        val boldTypeface = Typeface.createFromAsset(assets, "fonts/common_font_bold.otf")
        strSpan.setSpan(
            CustomTypefaceSpan(boldTypeface),
            startStyle,
            strSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return strSpan
    }

    companion object {
        /**
         * These live in the companion, so they are shared by every instance of this activity and
         * outlast any one of them. An empty string means no action is pending.
         */
        private var pendingAction = ""
        private var CONTAINER_1_INFO = "container_1_info"
    }
}
