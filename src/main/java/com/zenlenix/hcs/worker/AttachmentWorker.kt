/*
 * Uploads one job attachment through JobRepository as a WorkManager job and turns the upload
 * outcome into worker output data. createWork reads the job id, file id, sequence and file path
 * from inputData and calls uploadAttachment. The response becomes a success Result holding its
 * fileId, fileSqeuence and success flag, and any error becomes a failure Result holding the
 * message and file id. The nested factory builds the worker with its injected repository.
 */
package com.zenlenix.hcs.worker

import android.content.Context
import androidx.work.Data
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import app.di.WorkerCreator
import app.network.JobRepository
import com.zenlenix.hcs.entity.request.AttachmentResponse
import io.reactivex.Single
import java.io.File
import javax.inject.Inject

class AttachmentWorker @Inject constructor(
    context: Context,
    params: WorkerParameters,
    private val repository: JobRepository
) : RxWorker(context, params) {

    private var file: File? = null

    override fun createWork(): Single<Result> {
        // A missing job_id gives -1 and a missing file_sequence gives 1, and those defaults reach
        // uploadAttachment unchanged.
        val jobId = inputData.getInt("job_id", -1)
        val fileId = inputData.getString("file_id")!!
        val sequence = inputData.getInt("file_sequence", 1)
        val filePath = inputData.getString("file")
        if (!filePath.isNullOrEmpty()) {
            file = File(filePath)
        }
        return repository.uploadAttachment(
            jobId = jobId,
            fileId = fileId,
            fileSequence = sequence,
            file = file!!
        )
            .map { attachmentResponse -> buildSuccessResult(attachmentResponse) }
            .onErrorReturn { error -> buildFailureResult(fileId, error) }
    }

    private fun buildSuccessResult(attachmentResponse: AttachmentResponse): Result {
        return Result.success(
            Data.Builder()
                .put("fileId", attachmentResponse.fileId)
                .put("fileSequence", attachmentResponse.fileSqeuence)
                .put("status", attachmentResponse.success)
                .build()
        )
    }

    private fun buildFailureResult(fileId: String, error: Throwable): Result {
        error.printStackTrace()
        return Result.failure(
            Data.Builder()
                .putString("error", error.message)
                .putString("fileId", fileId)
                .build()
        )
    }

    /**
     * Lets a WorkerCreator-based setup build AttachmentWorker with the injected JobRepository; a
     * null context or params throws at the !! checks.
     */
    class AttachmentWorkerFactory @Inject constructor(
        private val jobNetworkData: JobRepository
    ) : WorkerCreator {

        override fun createWorker(context: Context?, params: WorkerParameters?): RxWorker {
            return AttachmentWorker(
                context!!,
                params!!,
                jobNetworkData
            )
        }

    }
}
