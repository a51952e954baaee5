/*
 * Exposes attachment operations for a job to the UI as LiveData. Network calls go through the job
 * repository on an IO scheduler and come back on the main thread. There, private handlers wrap
 * each result in ViewModelResponse and set it directly with value. Listing attachments sets
 * loading to true before the request and clears it when the request ends. Background uploads are
 * handed to WorkManager instead of running inside this object.
 */
package app.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.network.JobRepository
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.AttachmentResponse
import com.zenlenix.hcs.view.activity.BaseActivity
import com.zenlenix.hcs.worker.AttachmentWorker
import javax.inject.Inject

class AttachmentViewModel @Inject constructor(hcsApp: HcsApp, private val jobNetworkData: JobRepository) :
    AndroidViewModel(hcsApp) {


    /**
     * Each success carries the fileSequence the caller passed, so an observer can match the
     * response to the file it concerns; errors carry no sequence.
     */
    private val _uploadResult = MutableLiveData<ViewModelResponse<Pair<Int, CommonResponseEntity>>>()
    val uploadResult: LiveData<ViewModelResponse<Pair<Int, CommonResponseEntity>>> = _uploadResult

    private val _attachmentResponse = MutableLiveData<ViewModelResponse<AttachmentResponse>>()

    private val _attachments = MutableLiveData<ViewModelResponse<List<AttachmentEntity>>>()
    val attachments: LiveData<ViewModelResponse<List<AttachmentEntity>>> = _attachments

    private val _loading = MutableLiveData<Boolean>()
    val loading:LiveData<Boolean> = _loading

    fun uploadAttachment(jobId:Int, attachmentId:String,fileSequence: Int) {
        jobNetworkData.deleteAttachment(jobId,attachmentId).subscribeOnIoObserveMain()
            .doOnSuccess {entity -> onUploadSuccess(fileSequence,entity) }
            .doOnError {throwable -> onUploadError(throwable)}
            .subscribe()
    }

    fun loadAttachments(jobId: Int){
        // loading is set with value, so loadAttachments must be called on the main thread; both
        // handlers clear it again.
        _loading.value = true

        jobNetworkData.getJobAttachments(jobId).subscribeOnIoObserveMain()
            .doOnSuccess {list -> onAttachmentsSuccess(list)}
            .doOnError {throwable -> onAttachmentsError(throwable)}
            .subscribe({ }, { })
    }

    @SuppressLint("EnqueueWork")
    fun enqueueAttachmentUpload(jobId: Int, fileId:String, fileSequence: Int, filePath:String){
        // The worker receives only this Data and looks values up by these keys, so renaming a key
        // here means renaming it where the worker reads it.
        val inputDataBuilder: Data.Builder =
            Data.Builder().putInt("job_id", jobId)
                .putString("file_id", fileId)
                .putInt("file_sequence", fileSequence)
                .putString("file", filePath)
        // CONNECTED holds the work until a network connection is available.
        val myConstraints: Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // Tagging the request with the job id lets all uploads for one job be queried or cancelled
        // together through WorkManager's tag APIs.
        val myWorkRequest = OneTimeWorkRequest.Builder(AttachmentWorker::class.java)
            .addTag(jobId.toString())
            .setConstraints(myConstraints)
            .setInputData(inputDataBuilder.build()).build()
        BaseActivity.uploadingAttachments[jobId.toString()] = true
        WorkManager.getInstance(HcsApp.instance)
            .enqueue(myWorkRequest)
    }

    /**
     * Pairs the caller's sequence with the response: for fileSequence 2, observers receive Pair(2,
     * response).
     */
    private fun onUploadSuccess(fileSequence: Int, response: CommonResponseEntity){
        _uploadResult.value = ViewModelResponse.success(Pair(fileSequence,response))
    }

    private fun onUploadError(throwable: Throwable){
        _uploadResult.value = ViewModelResponse.error(throwable)
    }

    private fun onAttachmentsSuccess(attachmentList: List<AttachmentEntity>){
        _loading.value = false
        _attachments.value = ViewModelResponse.success(attachmentList)
    }

    private fun onAttachmentsError(throwable: Throwable){
        _loading.value = false
        _attachments.value = ViewModelResponse.error(throwable)
    }
}
