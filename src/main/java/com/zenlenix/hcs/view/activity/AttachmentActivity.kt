/*
 * The activity lists a job's attachments and lets the user add photos from the camera or gallery,
 * each queued as a background upload tagged with the job id. Attachments arrive as a JSON string
 * extra that Gson parses into the adapter, and each picked image is added as a row with a random
 * id before the view model enqueues it with the running pendingCount. Upload progress comes
 * through a JobRepository listener that updates the matching row. WorkManager LiveData for the
 * job's tag updates a per-job uploading flag; once any upload fails or is cancelled, unsuccessful
 * rows are dropped and remaining work for the tag is cancelled. A static reference lets outside
 * code reach the live activity.
 */
package com.zenlenix.hcs.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.JobAttachmentRequest

import app.adapter.AttachmentAdapter
import app.common.DialogUtils
import app.network.JobRepository
import app.network.NetworkUtils
import app.permission.hasPermission
import app.viewmodel.AttachmentViewModel

import io.zenlenix.thailand.dms.prod.R

import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

import java.util.UUID

import javax.inject.Inject

/**
 * Receives row delete callbacks from AttachmentAdapter, so the adapter is built with this activity
 * as its listener.
 */
class AttachmentActivity : BaseActivity(), AttachmentAdapter.AttachmentViewHolder.OnAttachmentDeleteListener {
    private lateinit var attachmentAdapter: AttachmentAdapter
    private lateinit var easyImage: EasyImage

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var viewModel: AttachmentViewModel

    /**
     * Sequence value handed to each enqueued upload: it starts at the incoming attachment count,
     * rises by one per enqueued file and falls on deletes and failures; with 3 existing
     * attachments and 2 picked, the new uploads get 3 and 4 and the count ends at 5.
     */
    private var pendingCount: Int = 0
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    // Named apart from Activity's final isResumed() on the JVM.
    @get:JvmName("isAttachmentScreenResumed")
    var isResumed  = false
        /**
         * Written only by onResume and onDestroy.
         */
        private set
    /**
     * Returns null when the extra is absent; each call parses the JSON again, so every call yields
     * fresh request objects.
     */
    private fun parseAttachments(): ArrayList<JobAttachmentRequest>?{
        var attachments = intent?.getStringExtra(EXT_JOB_ATTACHMENTS)?.let {
            Gson().fromJson<ArrayList<JobAttachmentRequest>>(intent?.getStringExtra(EXT_JOB_ATTACHMENTS), JobAttachmentListType().type)
        }
        return attachments
    }

    /**
     * The tag is the job id as a string, the same tag later used by cancelAllWorkByTag; a missing
     * job id extra gives the tag "-1".
     */
    private fun observeWorkInfo() {
        val process: WorkManager = WorkManager.getInstance(
            applicationContext
        )
        val status: LiveData<List<WorkInfo>> =
            process.getWorkInfosByTagLiveData(getJobId().toString())
        status.observe(this, createWorkInfoObserver())
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshAttachmentList() {

        // An empty or missing attachment list leaves the adapter empty and pendingCount at zero.
        if(parseAttachments()?.isNotEmpty() == true) {
            val currentCount = parseAttachments()!!.size
            pendingCount = currentCount

            attachmentAdapter.clearFiles()
            attachmentAdapter.setFiles(parseAttachments()!!, false)

            attachmentAdapter.notifyDataSetChanged()
        }
        // Upload callbacks are posted to the main thread with runOnUiThread before they touch the
        // adapter.
        JobRepository.registerUploadListener(object : JobRepository.UploadListener {
            override fun onProgress(updateVal: Int, fileId: String) {
                runOnUiThread {
                    val indexOfFile = attachmentAdapter.indexOfFileId(fileId)
                    // Progress for a fileId no longer in the adapter, such as a removed row, is
                    // ignored.
                    if (indexOfFile > -1) {
                        val request = attachmentAdapter.getFileAt(indexOfFile)!!
                        request.progressPercent = updateVal
                        // A row counts as successful only at exactly 100 percent.
                        request.isSuccess = updateVal == 100
                        attachmentAdapter.notifyItemChanged(indexOfFile)
                    }
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        viewModel.uploadResult.observe(this) {
            handleUploadResponse(it)
        }
        viewModel.loading.observe(this) {
            handleDeleteState(it)
        }
        observeWorkInfo()
    }

    private fun handleUploadResponse(response: ViewModelResponse<out Any?>) {
        if (response.status == Status.SUCCESS) {
            // On success the first value of the pair is the adapter position of the row to remove,
            // after which the delete toast is shown.
            val result = response.data!! as Pair<Int, Int>
            attachmentAdapter.removeAt(result.first)
            showToast(this@AttachmentActivity, true)
        } else {
            onError(response.error!!)
        }

    }

    private fun handleDeleteState(isDeleting: Boolean?) {
        // A null loading value is handled like false and goes to onCancel.
        if (isDeleting == true) {
            onDismiss()
        } else {
            onCancel()
        }
    }

    private fun pickImageWithPermission() {
        // A null connectivity result is treated as offline, since only true opens the gallery.
        if (NetworkUtils.isNetworkConnected(this) == true) {
            easyImage.openGallery(this)
        } else {
                showInternetError()
        }
    }


    private fun showAttachDialog() {
        DialogUtils.showOptionsDialogRes(
            this,
            R.string.attach_file_dialog_title,
            R.array.profile_avatar_dialog_options
        ) { d: DialogInterface, which: Int -> onAttachOptionSelected(d, which) }
    }


    private fun onAttachOptionSelected(d: DialogInterface, which: Int) {
        // Option 0 is the camera and 1 the gallery, following the order of the options array; the
        // request codes 1122 and 1133 are matched again in onRequestPermissionsResult.
        when (which) {
            0 -> {
                d.dismiss()
                if (!hasPermission(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        1122
                    )
                } else
                    openCameraWithPermission()
            }
            1 -> {
                d.dismiss()
                // Storage permission is checked only below Android Q (API 29); from Q on the
                // gallery opens without it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, storagePermissions, 1133)
                } else {
                    pickImageWithPermission()
                }
            }
            else -> {
                Log.d("Attachment", "something went wrong.")
            }
        }
    }

    private fun showInternetError() {
        DialogUtils.createAlertDialog(
            this,
            getString(R.string.title_internet_connection_error),
            R.string.message_internet_connecton_error,
            R.string.action_ok,
            { dialog: DialogInterface, int: Int ->
                dismissDialog(
                    dialog,
                    int
                )
            }
        )
    }

    /**
     * With deleteImage true the toast shows the delete message and swaps the check icon; otherwise
     * it shows the upload text with the layout's default icon.
     */
    private fun showToast(context: Context?, deleteImage: Boolean) {
        val layout =
            findViewById<ViewGroup>(R.id.custom_toast)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_toast_layout, layout)
        if (deleteImage) {
            view.findViewById<TextView>(R.id.toast_message).text =
                getString(R.string.job_details_image_delete)
            val check = view.findViewById<AppCompatImageView>(R.id.toast_check)
            check.setImageResource(R.drawable.ic_combined_shape)
        } else
            view.findViewById<TextView>(R.id.toast_message).text = "Upload success"
        val toast = Toast(applicationContext)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()

    }

    private fun openCameraWithPermission() {
        if (NetworkUtils.isNetworkConnected(this) == true) {
            easyImage.openCameraForImage(this)
        } else {
            showInternetError()
        }
    }


    /**
     * Lowering the count means the next enqueued upload gets a sequence value one lower.
     */
    override fun onDelete(position: Int, attachmentId: String, jobId: Int) {
        viewModel.uploadAttachment(jobId, attachmentId, position)
        pendingCount--

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage checks the request code itself, so results of other requests do not reach
        // onMediaFilesPicked.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                if (imageFiles.isNotEmpty()) {
                    if (NetworkUtils.isNetworkConnected(this@AttachmentActivity) == true) {

                        for (imageFile in imageFiles) {

                            run {
                                // Each file gets its own random id so that progress callbacks can
                                // find its row through indexOfFileId.
                                val fileId: String = UUID.randomUUID().toString()
                                // The row is added first with 0 percent and not successful, so it
                                // is already visible when progress starts to arrive.
                                attachmentAdapter.addFile(
                                    JobAttachmentRequest(
                                        false,
                                        fileId,
                                        imageFile.file.absolutePath,
                                        0,
                                        getJobId()!!
                                    )
                                )

                                // The current pendingCount is passed before it is incremented, so
                                // files picked together get consecutive values.
                                viewModel.enqueueAttachmentUpload(
                                    getJobId()!!,
                                    fileId = fileId,
                                    pendingCount,
                                    imageFile.file.absolutePath
                                )
                                pendingCount++
                            }
                        }
                    } else {
                        showInternetError()
                    }
                }
            }
        })
    }

    // Tracks this job's upload work and drops pending or failed uploads once any has failed or been cancelled
    private fun updateWorkStatus(workInfoList: List<WorkInfo>?) {

        // Null or empty lists return early, so pruneWork is not called for them.
        if (workInfoList == null || workInfoList.isEmpty()) return

        // True when at least one upload for the tag ended as FAILED or CANCELLED.
        val finishedWorks = workInfoList.any {
            it.state === WorkInfo.State.FAILED || it.state === WorkInfo.State.CANCELLED
        }

        // True while any work for the tag is still enqueued, blocked or running.
        val inProgressWorks = workInfoList.any {
            !it.state.isFinished
        }
        // jobStatus is keyed by the same string used as the WorkManager tag. It goes false
        // once no work is unfinished.
        if (inProgressWorks)
            uploadingAttachments[getJobId().toString()] = true
        else {
            uploadingAttachments[getJobId().toString()] = false
            // Once no work is unfinished, this job's entries leave
            // JobRepository.pendingAttachments.
            JobRepository.pendingAttachments.removeAll { info -> info.jobId == getJobId() }
        }
        if (finishedWorks) {
            // For the states [SUCCEEDED, RUNNING, FAILED] both flags are true, this filter keeps
            // two entries, pendingCount drops by two and the running upload is cancelled below.
            val workStatePending = workInfoList.filter {
                it.state === WorkInfo.State.RUNNING
                        || it.state === WorkInfo.State.FAILED
                        || it.state === WorkInfo.State.CANCELLED
            }
            if (workStatePending.isNotEmpty()) {
                resetPendingCount(workStatePending.size)
                uploadingAttachments[getJobId().toString()] = false
                JobRepository.pendingAttachments.removeAll { info -> info.jobId == getJobId() }
                // Unsuccessful rows are removed before the tag's remaining work is cancelled, so
                // rows for uploads that will never finish do not stay on screen.
                attachmentAdapter.removeUnsuccessful()
                WorkManager.getInstance(this)
                    .cancelAllWorkByTag(getJobId().toString())
            }
        }
        val workInstance = WorkManager.getInstance(this)
        // pruneWork clears finished work records across WorkManager, not just those for this job's
        // tag.
        workInstance.pruneWork()
    }

    /**
     * The failed or cancelled uploads leave the list, so the next file sequence drops by their
     * number.
     */
    private fun resetPendingCount(failedCount: Int) {
        pendingCount -= failedCount
    }

    private fun createWorkInfoObserver(): Observer<List<WorkInfo>> {
        return Observer { workInfoList: List<WorkInfo>? -> updateWorkStatus(workInfoList) }
    }

    /**
     * The subclass keeps the generic list type at runtime so that Gson can build
     * JobAttachmentRequest elements instead of plain maps.
     */
    class JobAttachmentListType : TypeToken<ArrayList<JobAttachmentRequest>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachment)
        setToolbarTitleRes(R.string.title_attachments)

        /**
         * The injected view model is replaced with the one from the factory that is scoped to this
         * activity.
         */
        viewModel = ViewModelProvider(this, viewModelFactory).get(
            AttachmentViewModel::class.java
        )
        observeViewModel()
        /**
         * The static reference is cleared in onDestroy only while it still points to this
         * activity, so an older activity never clears a newer one.
         */
        instance = this
        easyImage = EasyImage.Builder(this)
            .allowMultiple(true)
            .setCopyImagesToPublicGalleryFolder(false)
            .setChooserType(ChooserType.CAMERA_AND_GALLERY)
            .build()
        attachmentAdapter = AttachmentAdapter(this, getJobId()!!, this)
        val recyclerView =
            findViewById<RecyclerView>(R.id.rv_attachment_image_list)

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = attachmentAdapter
        refreshAttachmentList()
        Log.d("AttachmentList","Img Type: "+getImageType())
        /**
         * The extra value "Choose" opens the gallery, any other non-empty value opens the camera,
         * and a missing or empty value only shows the list.
         */
        getImageType()?.let {
            if (it.isNotEmpty()) {
                if (getImageType() == "Choose") {
                    pickImageWithPermission()
                } else {
                    openCameraWithPermission()
                }
            }
        }

        findViewById<RelativeLayout>(R.id.add_attachment_image).setOnClickListener {onAddClicked(it)}
    }

    private fun getImageType(): String? {
        return intent?.getStringExtra(EXT_IMAGE_TYPE)
    }

    private fun onAddClicked(v: View) {
        showAttachDialog()
    }
    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
        isResumed = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty result, as when the request is interrupted, and any denied permission both end
        // without action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                when (requestCode) {
                    1122 -> {
                        openCameraWithPermission()
                    }
                    1133 -> pickImageWithPermission()
                    else -> Log.d("Attachment", "Other request permission")
                }
            }
        }
    }
    private fun dismissDialog(dialog: DialogInterface, int: Int) {
        dialog.dismiss()
    }
    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    companion object {
        private const val EXT_JOB_ID = "EXT_JOB_ID"
        private const val EXT_JOB_ATTACHMENTS = "EXT_JOB_ATTACHMENTS"
        private const val EXT_IMAGE_TYPE = "EXT_IMAGE_TYPE"
        private var instance: AttachmentActivity? = null
        /**
         * Returns null when no instance of this activity is alive.
         */
        fun getInstance2(): AttachmentActivity? {
            return instance
        }
        /**
         * The attachments string must be a JSON array that parseAttachments can read into
         * JobAttachmentRequest objects.
         */
        fun createAttachmentListIntent(
            context: Context,
            jobId: Int,
            attachments: String
        ): Intent {
            val intent = Intent(
                context,
                AttachmentActivity::class.java
            )
            intent.putExtra(EXT_JOB_ID, jobId)
            intent.putExtra(EXT_JOB_ATTACHMENTS, attachments)

            return intent
        }
        /**
         * The type is read back in onCreate, where "Choose" opens the gallery and other values
         * open the camera.
         */
        fun createImageIntent(
            context: Context,
            type: String,
            jobId: Int
        ): Intent {
            val intent = Intent(
                context,
                AttachmentActivity::class.java
            )
            intent.putExtra(EXT_IMAGE_TYPE, type)
            intent.putExtra(EXT_JOB_ID, jobId)
            return intent
        }
    }

    /**
     * Returns -1 when the extra is missing and null only when there is no intent, so the non-null
     * assertions on it pass with -1.
     */
    fun getJobId(): Int? {
        return intent?.getIntExtra(EXT_JOB_ID, -1)
    }
}
