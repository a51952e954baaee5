/*
 * Uploads one job attachment per queued intent. The job id, file id, sequence number and a File
 * passed as a Serializable extra are handed to JobRepository.uploadAttachment, and the outcome is
 * only logged. The call blocks the IntentService worker thread until the upload ends, so intents
 * are uploaded one after another.
 */
package com.zenlenix.hcs.service

import android.content.Intent
import android.util.Log
import app.network.JobRepository
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.request.AttachmentResponse
import dagger.android.DaggerIntentService
import java.io.File
import javax.inject.Inject

class AttachmentService : DaggerIntentService("Attachment") {

    @Inject
    lateinit var jobNetworkData: JobRepository
    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        val jobId = intent.getIntExtra("job_id", -1)
        val fileId = intent.getStringExtra("file_id")
        val sequence = intent.getIntExtra("sequence", 1)
        // A missing "file" extra makes this cast throw, which aborts the intent before any upload.
        val file = intent.getSerializableExtra("file") as File
        Log.d("AttachmentTest", "Body: FileId: $fileId, Path: ${file.path}")
        // onErrorComplete turns a failed upload into completion after doOnError logs it, so
        // blockingAwait returns normally either way and the next intent is handled.
        jobNetworkData
            .uploadAttachment(jobId, fileId!!, sequence, file)
            .subscribeOnIoObserveMain()
            .doOnSuccess { response -> logUploadSuccess(fileId, file, response) }
            .doOnError { e -> logUploadFailure(e) }
            .ignoreElement().onErrorComplete().blockingAwait()
    }

    private fun logUploadFailure(e: Throwable) {
        e.printStackTrace()
        Log.d("Attachment", "Upload Fail: ${e.localizedMessage}")
    }

    private fun logUploadSuccess(fileId: String, file: File, response: AttachmentResponse) {
        Log.d("AttachmentTest", "Response: FileId: $fileId, Path: ${file.path}")
        Log.d("AttachmentUpload", "Upload Success")
    }

}
