package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.util.Log
import android.widget.AutoCompleteTextView
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import chat.GroupChatFragment
import app.chat.ContainerCollectionFragment
import com.zenlenix.hcs.entity.ContainerNumberEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBirdException
import ext.enable
import ext.hide
import ext.makeVisible
import ui.weighing.inputs.ContainerCallback
import io.zenlenix.thailand.dms.prod.R
import kotlinx.android.synthetic.main.activity_job_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import viewmodel.JobDetailsViewModel

class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ContainerCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener,
    ContainerCollectionFragment.CollectionCallback {

    private lateinit var viewModel: JobDetailsViewModel


    private var buttonsEnabled = false
    private lateinit var fetchedJobDetails: NewJobListItem
    private var edt_trailerNo: AutoCompleteTextView? = null

    private var chatOpened = false
    companion object Launcher {
        private var jobStatus: JobStatus? = null

        /**
         * Builds the launch intent with the job id and dialog origin as extras. It also sets
         * shouldRefresh every time it is called.
         */
        fun createIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            return Intent(context, JobDetailsActivity::class.java)
                .apply {
                    putExtra("EXT_JOB_ID", id)
                    putExtra("EXT_FROM_DIALOG", fromDialog)
                    shouldRefresh = true
                }
        }

        /**
         * Only this class can assign the shared instance. Other code can only read it.
         */
        var instance: JobDetailsActivity? = null
            private set
    }


    /**
     * Sends the job update. One entry is sent as a single mount. Two or more are sent with
     * isDoubleMount = true. None leaves the screen without sending anything.
     */
    private fun submitJobUpdate(jobDetails: NewJobListItem) {
        try {
            val updateJobs = view_JobDetails_ContainerView.getUpdateJob

            if (updateJobs.size == 1) {
                Log.d("updateJobsize__", "size: " + updateJobs.size)
                var cont1Type = -1
                var cont1No = ""
                var cont1SealNo = ""
                var trailerNo = ""
                var damagedTare = 0


                // Only index 0 is read, so any extra entries in the list are ignored on this path.
                for ((index, job) in updateJobs.withIndex()) {
                    if (index == 0) {
                        cont1Type = resolveContainerType(
                            jobBody = job,
                            jobDetails,
                            index
                        )
                        cont1No =
                            resolveContainerNumber(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                        cont1SealNo = resolveSealNumber(
                            jobBody = job,
                            jobDetails,
                            index
                        )
                        damagedTare = resolveTareWeight(
                            jobBody = job,
                            jobDetails,
                            index
                        )
                    }
                }

                // A visible trailer field wins. If it is hidden, the job's stored trailer number
                // is used, and the field's text is used only when the stored value is blank.
                trailerNo = if (edt_trailerNo != null && edt_trailerNo!!.isVisible) {
                    edt_trailerNo?.text.toString()
                } else {
                    if (jobDetails.containers!![0].trailerNo.isNullOrEmpty()) {
                        edt_trailerNo?.text.toString()
                    } else {
                        jobDetails.containers!![0].trailerNo ?: ""
                    }
                }

                viewModel.updateJob(
                    jobId = jobDetails.id,
                    isDoubleMount = false,
                    container1ContentType = cont1Type,
                    container1ContentNumber = cont1No,
                    container2ContentType = -1,
                    container2ContentNumber = "",
                    trailerNo = trailerNo,
                    trailerNo2 = "",
                    container1SealNo = cont1SealNo,
                    container2SealNo = "",

                    tare = damagedTare,
                    tare2 = 0,

                    container1Size = null,
                    container2Size = null,
                    container1Weight = jobDetails.containers!![0].containerContentType,
                    container2Weight = null,

                    )

            } else {
                // Entry 0 fills container 1 and every later entry overwrites container 2. With
                // three entries, the third one's values are the ones sent.
                if (updateJobs.size > 0) {
                    Log.d("updateJobsize__", "size: " + updateJobs.size)
                    var cont1Type = -1
                    var cont1No = ""
                    var cont2Type = -1
                    var cont2No = ""
                    var cont1SealNo = ""
                    var cont2SealNo = ""
                    var trailerNo = ""
                    var trailerNo1 = ""
                    var damagedTare = 0
                    var damagedTare2 = 0


                    for ((index, job) in updateJobs.withIndex()) {
                        if (index == 0) {
                            cont1Type = resolveContainerType(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                            cont1No =
                                resolveContainerNumber(
                                    jobBody = job,
                                    jobDetails,
                                    index
                                )
                            cont1SealNo = resolveSealNumber(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                            damagedTare = resolveTareWeight(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                        } else {
                            cont2No =
                                resolveContainerNumber(
                                    jobBody = job,
                                    jobDetails,
                                    index
                                )
                            cont2Type = resolveContainerType(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                            cont2SealNo = resolveSealNumber(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                            damagedTare2 = resolveTareWeight(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                        }
                    }

                    trailerNo = if (edt_trailerNo != null && edt_trailerNo!!.isVisible) {
                        edt_trailerNo?.text.toString()
                    } else {
                        if (jobDetails.containers!![0].trailerNo.isNullOrEmpty()) {
                            edt_trailerNo?.text.toString()
                        } else {
                            jobDetails.containers!![0].trailerNo ?: ""
                        }
                    }

                    // For a double mount, the second trailer number follows the same rule using
                    // containers[1]. Otherwise it always comes from the trailer field.
                    if (jobDetails.isDoubleMount) {
                        trailerNo1 = if (edt_trailerNo != null && edt_trailerNo!!.isVisible) {
                            edt_trailerNo?.text.toString()
                        } else {
                            if (jobDetails.containers!![1].trailerNo.isNullOrEmpty()) {
                                edt_trailerNo?.text.toString()
                            } else {
                                jobDetails.containers!![1].trailerNo ?: ""
                            }
                        }
                    } else {
                        trailerNo1 = edt_trailerNo?.text.toString()
                    }

                    // isDoubleMount is sent as true here whatever jobDetails.isDoubleMount says.
                    // container2Weight reads containers[1], so a job holding one container fails
                    // before the call.
                    viewModel.updateJob(
                        jobId = jobDetails.id,
                        isDoubleMount = true,
                        container1ContentType = cont1Type,
                        container1ContentNumber = cont1No,
                        container2ContentType = cont2Type,
                        container2ContentNumber = cont2No,
                        trailerNo = trailerNo,
                        trailerNo2 = trailerNo1,
                        container1SealNo = cont1SealNo,
                        container2SealNo = cont2SealNo,

                        tare = damagedTare,
                        tare2 = damagedTare2,

                        container1Size = null,
                        container2Size = null,
                        container1Weight = jobDetails.containers!![0].containerContentType,
                        container2Weight = jobDetails.containers!![1].containerContentType,

                        )
                } else {
                    onBackPressed()
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * If `from` is empty, `to` goes in the drop-location label and the secondary label is hidden.
     * Otherwise `from` goes in the drop-location label and `to` goes in the secondary one.
     */
    private fun showFromLocation(from: String?, to: String?) {
        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (from.isNullOrEmpty()) {
                tvLocationFromAddress.hide()
                job_details_drop_location_txt.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvLocationFromAddress.makeVisible()
                job_details_drop_location_txt.text =
                    Html.fromHtml(from, Html.FROM_HTML_MODE_COMPACT)
                tvLocationFromAddress.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            if (from.isNullOrEmpty()) {
                tvLocationFromAddress.hide()
                job_details_drop_location_txt.text = Html.fromHtml(to ?: "")
            } else {
                tvLocationFromAddress.makeVisible()
                job_details_drop_location_txt.text = Html.fromHtml(from)
                tvLocationFromAddress.text = Html.fromHtml(to ?: "")
            }
        }
    }


    /**
     * On a channel error the badge keeps its previous count.
     */
    private fun onJobChannelResult(channel: GroupChannel, e: SendBirdException?) {
        if (e != null) {    // Error.
            Log.i("SendBirdException", "Job Detail Channel Error " + e.localizedMessage)
        } else {
            updateBadgeCount(channel.unreadMessageCount)
        }
    }

    /**
     * Runs both the trailer check and the container check before submitting. All errors therefore
     * show at once, instead of stopping at the first one.
     */
    private fun validateAllInput(jobDetails: NewJobListItem) {
        if (jobDetails.isDriverToReportContainerType) {
            // Both async blocks start before either is awaited. The editing-view check runs even
            // when the trailer check fails, because && only skips its await.
            CoroutineScope(Dispatchers.Main).launch {
                val trailerResult = async { validateTrailerCoroutine(this@JobDetailsActivity) }
                val editingViewResult =
                    async { validateEditingViewCoroutine(this@JobDetailsActivity) }
                // Submission happens only when both results are true. It runs later on the main
                // thread, after this method has returned.
                val validation = trailerResult.await() && editingViewResult.await()
                Log.e("validate__ ", "validation: $validation")

                if (validation) {
                    submitContainerInput(jobDetails)
                } else {
                    return@launch
                }
            }
        } else {
            // Called before the container check so its errors appear even when the container
            // fields also fail.
            val validateTrailer = resolveTrailerShow(true)
            val strTrailer = validateTrailer

            if (containerInfoView.validateAllFields(true)) {
                if (strTrailer) {
                    submitContainerInput(jobDetails)
                }
            }
        }

        // The button is re-enabled right away on both paths. On the coroutine path, that happens
        // before validation has finished.
        btn_upload_data?.enable()


    }

    /**
     * Same layout rule as showFromLocation, but applied to the pickup-location label and the
     * to-address label.
     */
    private fun showToLocation(from: String?, to: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (from.isNullOrEmpty()) {
                tvLocationToAddress.hide()
                job_details_pickup_location_txt.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvLocationToAddress.makeVisible()
                job_details_pickup_location_txt.text =
                    Html.fromHtml(from, Html.FROM_HTML_MODE_COMPACT)
                tvLocationToAddress.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            if (from.isNullOrEmpty()) {
                tvLocationToAddress.hide()
                job_details_pickup_location_txt.text = Html.fromHtml(to ?: "")
            } else {
                tvLocationToAddress.makeVisible()
                job_details_pickup_location_txt.text = Html.fromHtml(from)
                tvLocationToAddress.text = Html.fromHtml(to ?: "")
            }
        }
    }

    private fun showChatFragment() {
        // The container is shown before the fragment is built. If fetchedJobDetails is not set
        // yet, the exception is caught and the container stays visible but empty.
        flChatContainer.makeVisible()
        try {
            val fragment = GroupChatFragment.newInstanceWithJob(
                job = fetchedJobDetails,
                fromNotification = false,
                fromTruckAssignedPopUp = false
            )
            // Exit animation 0 means the chat only animates in.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, 0)
                .replace(R.id.flChatContainer, fragment)
                .commit()
        } catch (exc: UninitializedPropertyAccessException) {
            exc.printStackTrace()
        }
    }

    /**
     * A null container counts as incomplete. The three driver-report checks skip it, but a null
     * containerTypeAndSize fails the last check.
     */
    private fun isContainerComplete(container: ContainerNumberEntity?): Boolean {
        var isCompleted = true
        if (container?.isDriverToReportContainerNumber == true && container.containerNumber.isNullOrEmpty()) {
            isCompleted = false
        }
        if (container?.isDriverToReportSealNumber == true && container.sealNumber.isNullOrEmpty()) {
            isCompleted = false
        }
        // A tare weight that parses to 0 counts as missing. For example, an unreported or zero
        // weight both fail when the driver must report tare.
        if (container?.isDriverToReportTareWeight == true && parseTareWeight(container.tareWeight) == 0) {
            isCompleted = false
        }
        // Type and size are required whatever the driver-report flags say.
        if (container?.containerTypeAndSize.isNullOrEmpty()) {
            isCompleted = false
        }
        return isCompleted
    }
}
