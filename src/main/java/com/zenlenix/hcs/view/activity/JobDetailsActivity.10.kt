package com.zenlenix.hcs.view.activity

import analytics.AnalyticsClient
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.zenlenix.hcs.chat.GroupChatFragment
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import com.zenlenix.hcs.view.fragment.ContainerCollectionFragment
import com.zenlenix.hcs.view.fragment.DeliveryFragment
import extensions.getOrCreateArguments
import extensions.hide
import extensions.makeVisible
import app.common.GeofenceManager
import io.zenlenix.thailand.dms.prod.R
import jobdetail.ContainerInputCallback
import kotlinx.android.synthetic.main.activity_job_details.*
import tracking.AnalyticsTracker
import app.util.DateUtil
import app.viewmodel.JobDetailViewModel

class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ContainerInputCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener,
    ContainerCollectionFragment.CollectionCallback {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and survives this activity.
         * Reading it before the first bindJobDetails throws.
         */
        private lateinit var currentJobStatus: JobStatus
        private var broadcastTripcard: Boolean = false

        fun createIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", id)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            // Building the intent sets shouldRefresh even if the intent is never started.
            shouldRefresh = true
            return intent
        }

        fun getInstance() = instance
    }

    private lateinit var viewModel: JobDetailViewModel
    private var chatOpened = false
    private var hasSearchFocus = false

    private lateinit var fetchedJobDetails: NewJobListItem

    private var trailerAdapter: ArrayAdapter<String>? = null

    private var trailerNoInput: AutoCompleteTextView? = null
    private var trailerNumbers = arrayListOf<String>()
    private var containerSelected = false

    private var fromCoordinates: LatLng = LatLng(0.0, 0.0)
    private var deliveryLatLng: LatLng = LatLng(0.0, 0.0)
    private var fromAddress = ""
    private var toAddress = ""
    private var analytics: AnalyticsClient? = null

    private var trailerNo = ""

    private fun saveContainerDetails(item: NewJobListItem) {

        val singleMountSelected = radioSingleMount.isChecked

        // Single mount reads only the first container. It requires containers to hold at least one
        // entry, or this throws.
        if (singleMountSelected) {
            // Single mount
            val container = item.containers?.get(0)
            // A visible trailer input always wins. Otherwise the container's own trailer number is
            // used, falling back to the input text when that number is empty.
            val trailerNo = if (trailerNoInput != null && trailerNoInput!!.isVisible) {
                trailerNoInput?.text.toString()
            } else if (container?.trailerNo.isNullOrEmpty()) {
                trailerNoInput?.text.toString()
            } else {
                container?.trailerNo ?: ""
            }
            viewModel.updateJob(
                jobId = getJobId(),
                containerize = false,
                containerTypeAndSize1 = container!!.containerTypeAndSizeId,
                containerNumber = container.containerNumber ?: "",
                trailerNo = trailerNo,
                sealNo = container.sealNumber ?: "",
                sealWeight = parseTareWeight(container.tareWeight),
                linkedContainer = null,
                linkedContainer2 = null,
                containerContentType1 = container.containerContentType,
                containerContentType2 = null
            )
        } else if (item.isDoubleMount) {
            // Double mount
            if (item.containers?.size == 2) {
                val container1 = item.containers?.get(0)
                val container2 = item.containers?.get(1)

                val trailerNo1 = if (trailerNoInput != null && trailerNoInput!!.isVisible) {
                    trailerNoInput?.text.toString()
                } else if (container1?.trailerNo.isNullOrEmpty()) {
                    trailerNoInput?.text.toString()
                } else {
                    container1?.trailerNo ?: ""
                }

                val trailerNo2 = if (item.isDoubleMount) {
                    if (trailerNoInput != null && trailerNoInput!!.isVisible) {
                        trailerNoInput?.text.toString()
                    } else if (container2?.trailerNo.isNullOrEmpty()) {
                        trailerNoInput?.text.toString()
                    } else {
                        container2?.trailerNo ?: ""
                    }
                } else {
                    trailerNoInput?.text.toString()
                }

                viewModel.updateJob(
                    jobId = getJobId(),
                    containerize = true,
                    containerTypeAndSize1 = container1!!.containerTypeAndSizeId,
                    containerNumber = container1.containerNumber ?: "",
                    containerTypeAndSize2 = container2!!.containerTypeAndSizeId,
                    containerNumber2 = container2.containerNumber ?: "",
                    trailerNo = trailerNo1,
                    trailerNo2 = trailerNo2,
                    sealNo = container1.sealNumber ?: "",
                    sealNo2 = container2.sealNumber ?: "",
                    sealWeight = parseTareWeight(container1.tareWeight),
                    sealWeight2 = parseTareWeight(container2.tareWeight),
                    linkedContainer = null,
                    linkedContainer2 = null,
                    containerContentType1 = container1.containerContentType,
                    containerContentType2 = container2.containerContentType
                )
            }
        }
    }

    override fun bindContainer(container: ManifestContainerEntity) {
        Log.d("SelectedCon", "Item: ${Gson().toJson(container)}")
        containerSelected = true


        showFromLocation(
            container.locationFromWarehouseOrCompanyName,
            container.locationFrom
        )

        val toLocation = container.locationTo

        // The destination is replaced only when there is an address and no warehouse or company
        // name. Otherwise the previous toAddress and deliveryLatLng stay as they were.
        if (!toLocation.isNullOrEmpty() && container.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
            showToLocation(
                container.locationToWarehouseOrCompanyName,
                container.locationTo
            )
            deliveryLatLng = LatLng(container.locationToLatitude, container.locationToLongitude)
            toAddress = container.locationTo ?: ""
        }


        // The origin is always overwritten, even with 0.0 coordinates from the container.
        fromCoordinates = LatLng(container.locationFromLatitude, container.locationFromLongitude)
        fromAddress = container.locationFrom ?: ""

    }

    private var buttonsEnabled: Boolean = false

    fun clearFocusIfNeeded(text: EditText?) {
        if (text?.hasFocus() == true) {
            text.clearFocus()
        }
    }


    override fun bindJobDetails(jobDetails: NewJobListItem) {

        fetchedJobDetails = jobDetails
        // Throws if status is null. It also updates the shared companion status.
        currentJobStatus = jobDetails.status!!

        // When the flag is null, the value from the previous bind is kept. This may come from
        // another job, since it lives in the companion.
        if (jobDetails.isBroadcastTripcard != null) {
            broadcastTripcard = jobDetails.isBroadcastTripcard!!
        }


        // Broadcasted, Sent and Acknowledged only get button states. Every other status needs
        // isContainerizedJob to be non-null.
        when (jobDetails.status) {
            JobStatus.Broadcasted -> updateButtonState(JobStatus.Broadcasted)
            JobStatus.Sent -> updateButtonState(JobStatus.Sent)
            JobStatus.Acknowledged -> updateButtonState(JobStatus.Acknowledged)
            else -> showOngoingState(jobDetails.isContainerizedJob!!)
        }

        // Trailer binding runs for both OnGoing and Ended. Locations and job info below are bound
        // for every status.
        if (jobDetails.status == JobStatus.OnGoing) {
            bindTrailerField(jobDetails)
            setupEndButtons(jobDetails)
            setupMountingView(jobDetails)
        }

        bindLocations(jobDetails)
        bindJobInfo(jobDetails)

        if (JobStatus.Ended == jobDetails.status) {
            bindTrailerField(jobDetails)
            showContainerInfo(jobDetails)
            showJobTimes(jobDetails)
        }

        // The listener is reset on each bind, so directions always use the latest job details.
        seeDirectionsButton.setOnClickListener {
            onSeeDirectionsClick(this, jobDetails, it)
        }
    }

    override fun endTripcard() {

        // The end time is taken once, here, so the analytics event records the moment the user
        // ended the tripcard.
        val endTime = DateUtil.formatIsoUtc(System.currentTimeMillis())

        AnalyticsTracker.apply {
            trackJobCompleted(
                analytics,
                "tripcard_click_end_tripcard",
                jobTypeLabel = fetchedJobDetails.jobTypeLabel,
                jobStatusName = jobStatusName(fetchedJobDetails.status!!),
                jobReceivedTime = DateUtil.reformatDateString(
                    fetchedJobDetails.jobReceivedDateTime,
                    "yyyy-MM-dd'T'HH:mm:ss"
                ),
                jobEndTime = endTime
            )
        }

        // Geofences for this job are removed before finishing, so no further transitions fire for
        // an ended job.
        GeofenceManager.removeGeofences(
            context = this,
            geofencingClient = this.geofencingClient,
            currentJobId = getJobId()
        )


        val data = Intent()
        data.putExtra("EXT_JOB_ID", getJobId())
        // RESULT_FIRST_USER differs from RESULT_OK and RESULT_CANCELED. It lets the caller tell an
        // ended tripcard apart, using the job id in the data.
        setResult(Activity.RESULT_FIRST_USER, data)
        finish()
    }

    override fun onTrailerListLoaded(trailerList: TrailerResponseEntity) {
        trailerNumbers.clear()
        trailerNumbers.addAll(trailerList.suggestedTrailerNumbers)

        // The adapter is rebuilt on every load over the same list, which was refilled above.
        trailerAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, trailerNumbers)
        trailerNoInput?.setAdapter(trailerAdapter)

        // The dropdown opens only while the field has focus and holds text. A list arriving after
        // the user left the field stays closed.
        if (hasSearchFocus && trailerNoInput?.text?.length!! > 0) {
            trailerNoInput?.showDropDown()
        } else  {
            trailerNoInput?.dismissDropDown()
        }
    }


    override fun onContainerAction(position: Int) {
        Log.d("Add_Con_info", "Clicked: " + position)

        containerCollection.makeVisible()

        // Only the first container is checked. Info counts as empty when the list is null or
        // empty, or the first entry has no type and size.
        val isEmpty = if (fetchedJobDetails.containers == null ||
            fetchedJobDetails.containers!!.size == 0 ||
            fetchedJobDetails.containers!![0].containerTypeAndSize.isNullOrEmpty()) {
            true
        } else {
            false
        }
        // replace keeps at most one collection fragment in the container. This matters when the
        // action is tapped repeatedly.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_bottom, 0)
            .replace(
                R.id.containerCollection,
                ContainerCollectionFragment.newInstance(
                    jobId = getJobId(),
                    position = position,
                    doubleMountSelected = radioDoubleMount.isChecked,
                    trailerNo = trailerNo,
                    isContainerInfoEmpty = isEmpty,
                    isBroadcastTripcard = broadcastTripcard,
                    isContentSelectable = fetchedJobDetails.isContentSelectable ?: false,
                    callback = this@JobDetailsActivity
                )
            )
            .commit()
    }

    fun showJobLayout() {
        toolBarMain.makeVisible()
        containerCollection.hide()
        dataJob.makeVisible()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every attached fragment receives every result, so each must filter by requestCode
        // itself.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onBackPressed() {

        Log.d("MYBackPressed", "Details")

        // Back closes the top overlay first. Only when no delivery, chat or container-collection
        // fragment is showing does the normal back handling run.
        if (getChatFragment() is DeliveryFragment) {

            val fragment = getChatFragment() as DeliveryFragment

            // Delivery back takes two steps. If input mode is on, the fragment is removed.
            // Otherwise the first press only brings back the input box.
            if (fragment.isInputMode()) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(0, R.anim.slide_in_from_bottom)
                    .remove(fragment)
                    .commit()

                showJobLayout()

            } else {
                DeliveryFragment.current()?.showInputBox()
            }

        } else if (getChatFragment() is GroupChatFragment) {
            val fragment = getChatFragment() as GroupChatFragment

            val fromType = fragment.getOrCreateArguments().getString("EXT_FROM_TYPE")

            Log.d("EPOD_Debug","clos chat -> back press: $fromType")

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_out_to_bottom, 0)
                .remove(fragment)
                .commit()
            showJobLayout()


            // Attachments are reloaded only when the chat was opened from this screen. Chats
            // opened from elsewhere close without a reload.
            if (fromType == "JobDetail") {
                // Reload when the chat was opened from the job details screen
                viewModel.loadAttachments(jobId = getJobId())
            }


        } else if (getChatFragment() is ContainerCollectionFragment) {
            val fragment = getChatFragment() as ContainerCollectionFragment
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_out_to_bottom, 0)
                .remove(fragment)
                .commit()
        } else {
            // Buttons are re-enabled before the default back handling runs.
            buttonsEnabled = true
            handleBackPress()
        }
    }
}
