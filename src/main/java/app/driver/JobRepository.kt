/*
 * Passes driver and job requests straight to the injected app.network.JobRepository and returns
 * each of its Singles unchanged. It adds no scheduler, caching or error handling, so callers pick
 * threads and handle failures. The method names here differ from the delegate's: getJobDetails
 * calls startJob, getJobStatus calls acknowledgeJob and fetchJobDone calls markJobDone.
 */
package app.driver

import androidx.lifecycle.MutableLiveData
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.JobDoneEntity
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.NewUpdateShiftResponse
import com.zenlenix.hcs.entity.ReleasedAppVersionCode
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.ui.model.NewJobListItem
import io.reactivex.Single
import javax.inject.Inject

class JobRepository @Inject constructor(private var jobNetworkData: app.network.JobRepository) {

    private val jobLiveData = MutableLiveData<ViewModelResponse<List<NewJobListItem>>>()

    fun getJobDetails(jobId: Int): Single<CommonResponseEntity> {
        return jobNetworkData.startJob(jobId)
    }

    /**
     * The result is typed Any, so callers get no typed payload from the acknowledge call.
     */
    fun getJobStatus(jobId: Int): Single<Any> {
        return jobNetworkData.acknowledgeJob(jobId)
    }

    fun fetchDriverProfile(): Single<NewDriverProfileEntity> {
        return jobNetworkData.getProfile()
    }

    fun fetchJobList(): Single<List<NewJobListItem>> {
        return jobNetworkData.getJobs()
    }

    fun updateShift(updateValue: Boolean): Single<NewUpdateShiftResponse> {
        return jobNetworkData.updateShift(updateValue)
    }

    fun fetchJobDone(): Single<JobDoneEntity> {
        return jobNetworkData.markJobDone()
    }

    fun fetchAppVersion(): Single<ReleasedAppVersionCode> {
        return jobNetworkData.getReleasedAppVersion()
    }
}
