/*
 * Backs a job-detail screen by turning JobRepository calls into LiveData results and by keeping
 * reminder alarms for a job. Each public action subscribes to a repository call and sends its
 * success or error to a private handler. That handler writes one private MutableLiveData, which is
 * exposed through a public property. Push events come in through listener callbacks, which
 * registerConnections wires up and unregisterConnections must undo. Reminders go from
 * addReminderJob to storage and then to an exact AlarmManager alarm keyed by job id. cancelAlarm
 * and a successful endJob take that alarm down again.
 */
package app.viewmodel

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.JobListLoader
import app.network.JobRepository
import app.network.LocalDataSource
import app.network.Poller
import app.network.UploadController
import app.network.UserPrefs
import app.notification.NotificationHelper
import app.ui.ext.subscribeOnIoObserveMain
import app.util.DateUtil
import com.google.gson.Gson
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.ContainerResponseEntity
import com.zenlenix.hcs.entity.ContainerTypeList
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.service.AlarmBootReceiver
import com.zenlenix.hcs.service.AlarmReceiver
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.view.activity.BaseActivity
import com.sendbird.android.BaseChannel
import com.sendbird.android.GroupChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements the four listener interfaces so that the three connections and BaseActivity can call
 * back into this ViewModel. The hcsApp passed to AndroidViewModel supplies the application context
 * used for intents and the package manager.
 */
class JobDetailViewModel @Inject constructor(
    private val hcsApp: HcsApp,
    private val jobInteract: JobRepository,
    private val constantDataManager: LocalDataSource,
) : AndroidViewModel(hcsApp),
    BaseActivity.MessageListener,
    JobListLoader.JobLoadListener,
    Poller.RetryListener,
    UploadController.ProgressListener {

    // ── Injected dependencies ────────────────────────────────────────────────
    @Inject lateinit var jobUpdateConnection: JobListLoader
    @Inject lateinit var driverSchedulingConnection: Poller
    @Inject lateinit var pusherControllerEndJobConnection: UploadController
    @Inject lateinit var userManager: UserPrefs
    /**
     * The lateinit fields below are field-injected, so they must be set before
     * registerConnections, alarm scheduling or cancelAlarm runs. Otherwise
     * UninitializedPropertyAccessException is thrown.
     */
    @Inject lateinit var alarmManager: AlarmManager

    // ── Private MutableLiveData ──────────────────────────────────────────────
    private val _jobDetailResult         = MutableLiveData<ViewModelResponse<NewJobListItem>>()
    /**
     * Set true at the start of loadJobDetail, loadTripDetail, acknowledgeJob, updateJob and
     * loadEndJobStatus, and set false by their handlers. The other loaders never touch it.
     */
    private val _loadingState            = MutableLiveData<Boolean>()
    /**
     * Shared by endJob, acknowledgeJob and the startJob error path, so observers tell results
     * apart by the status carried in the response. startJob success goes to _jobUpdateResult
     * instead.
     */
    private val _jobStatusResult         = MutableLiveData<ViewModelResponse<JobStatus>>()
    private val _trailerResult           = MutableLiveData<ViewModelResponse<TrailerResponseEntity>>()
    private val _containerResult         = MutableLiveData<ViewModelResponse<ContainerResponseEntity>>()
    private val _channelResult           = MutableLiveData<BaseChannel>()
    private val _containerTypeResult     = MutableLiveData<ViewModelResponse<ContainerTypeList>>()
    private val _containerUpdateResult   = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    private val _jobUpdateResult         = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    private val _endJobResult            = MutableLiveData<ViewModelResponse<Any>>()
    /**
     * loadJobDetail fills this, while loadTripDetail sends the same getJob result to
     * _jobDetailResult.
     */
    private val _jobItemResult           = MutableLiveData<ViewModelResponse<NewJobListItem>>()
    /**
     * Written with postValue from onProgress and onRetry, so those callbacks may run off the main
     * thread.
     */
    private val _alarmJobIdResult        = MutableLiveData<Int>()
    private val _jobListResult           = MutableLiveData<ViewModelResponse<List<NewJobListItem>>>()
    private val _attachmentsResult       = MutableLiveData<ViewModelResponse<List<AttachmentEntity>>>()

    // ── Public LiveData ──────────────────────────────────────────────────────
    val jobDetailResult:       LiveData<ViewModelResponse<NewJobListItem>>          = _jobDetailResult
    val loadingState:          LiveData<Boolean>                                     = _loadingState
    val jobStatusResult:       LiveData<ViewModelResponse<JobStatus>>               = _jobStatusResult
    val trailerResult:         LiveData<ViewModelResponse<TrailerResponseEntity>>   = _trailerResult
    val containerResult:       LiveData<ViewModelResponse<ContainerResponseEntity>> = _containerResult
    val channelResult:         LiveData<BaseChannel>                                = _channelResult
    val containerTypeResult:   LiveData<ViewModelResponse<ContainerTypeList>>        = _containerTypeResult
    val containerUpdateResult: LiveData<ViewModelResponse<CommonResponseEntity>>     = _containerUpdateResult
    val jobUpdateResult:       LiveData<ViewModelResponse<CommonResponseEntity>>     = _jobUpdateResult
    val endJobResult:          LiveData<ViewModelResponse<Any>>                      = _endJobResult
    /**
     * These three are exposed as the MutableLiveData objects themselves, so outside code can also
     * set them.
     */
    val jobItemResult:         MutableLiveData<ViewModelResponse<NewJobListItem>>    = _jobItemResult
    val alarmJobIdResult:      MutableLiveData<Int>                                  = _alarmJobIdResult
    val jobListResult:         MutableLiveData<ViewModelResponse<List<NewJobListItem>>> = _jobListResult
    val attachmentsResult:     LiveData<ViewModelResponse<List<AttachmentEntity>>>  = _attachmentsResult

    // ── Flags ────────────────────────────────────────────────────────────────
    private var reminderPending: Boolean = true
    val enabled: Boolean = true

    fun setReminderPending(value: Boolean) { reminderPending = value }

    // ── Public actions ───────────────────────────────────────────────────────

    fun endJob(jobId: Int) {
        // The empty error consumer in subscribe keeps the error from reaching the global RxJava
        // handler after handleEndJobError has already published it.
        jobInteract.endJob(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleEndJobSuccess(jobId) }
            .doOnError { handleEndJobError(it) }
            .subscribe({ }, { })
    }

    /**
     * Each connection is started and then given this ViewModel as listener. The static
     * BaseActivity.messageListener is also set so that onGroupChannelChanged receives channel
     * updates. unregisterConnections clears that static field and should always be paired with
     * this call.
     */
    fun registerConnections() {
        BaseActivity.messageListener = this
        jobUpdateConnection.start()
        jobUpdateConnection.addListener(this)
        driverSchedulingConnection.start()
        driverSchedulingConnection.addListener(this)
        pusherControllerEndJobConnection.start()
        pusherControllerEndJobConnection.addListener(this)
    }

    /**
     * Also reached from onJobLoaded after its delay, so a pushed job refreshes jobItemResult.
     */
    fun loadJobDetail(jobId: Int) {
        _loadingState.value = true
        jobInteract.getJob(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleJobDetailSuccess(it) }
            .doOnError   { handleJobDetailError(it) }
            .subscribe({ }, { })
    }

    fun loadTripDetail(jobId: Int) {
        _loadingState.value = true
        jobInteract.getJob(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleTripDetailSuccess(it) }
            .doOnError   { handleTripDetailError(it) }
            .subscribe()
    }

    /**
     * currentStatus is held only to choose the reported status in handleAcknowledgeSuccess.
     */
    fun acknowledgeJob(jobId: Int, currentStatus: Status) {
        _loadingState.value = true
        jobInteract.acknowledgeJob(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleAcknowledgeSuccess(currentStatus) }
            .doOnError   { handleAcknowledgeError(it) }
            .subscribe()
    }

    /**
     * Unlike the other status actions, this leaves loadingState alone. Success is published on
     * jobUpdateResult, while failure goes to jobStatusResult.
     */
    fun startJob(jobId: Int) {
        jobInteract.startJob(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleCommonSuccess(it) }
            .doOnError   { handleStartJobError(it) }
            .subscribe()
    }

    /**
     * Builds a reminder with two times relative to now. For example, at now = 1,000,000 ms, time1
     * = 15,400,000 and time2 = 29,800,000, which are 4 h and 8 h later.
     */
    fun addReminderJob(jobListItem: NewJobListItem) {
        val currentTime = System.currentTimeMillis()
        val time1 = currentTime + TimeUnit.HOURS.toMillis(4)
        val time2 = currentTime + TimeUnit.HOURS.toMillis(8)
        Log.d("Reminder", "Time1:${DateUtil.formatTime(time1)}, Time2:${DateUtil.formatTime(time2)}")
        val alarmEntity = JobAlarmEntity(jobListItem.id, jobListItem.jobCode, "On Going", currentTime, time1, time2)
        // Save and schedule run one after the other in the same coroutine. If saveJobAlarm throws,
        // no alarm is scheduled.
        viewModelScope.launch {
            constantDataManager.saveJobAlarm(alarmEntity)
            scheduleReminderAlarm(alarmEntity)
        }
    }

    /**
     * Rebuilds a PendingIntent with the same target class and request code (jobId) as
     * scheduleReminderAlarm. PendingIntent matching ignores extras and these flags, so it finds
     * the scheduled alarm even though this Intent carries no JobId or RefCode.
     */
    fun cancelAlarm(jobId: Int) {
        val intent = Intent(hcsApp.applicationContext, AlarmReceiver::class.java)
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.getBroadcast(hcsApp.applicationContext, jobId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        else
            PendingIntent.getBroadcast(hcsApp.applicationContext, jobId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Removes the alarm from AlarmManager and then cancels the PendingIntent itself, so the
        // token can no longer be sent.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
        val receiver = ComponentName(hcsApp.applicationContext, AlarmBootReceiver::class.java)
        // Disables AlarmBootReceiver for the whole app. This does not depend on jobId, so it
        // applies regardless of other jobs' stored alarms.
        hcsApp.applicationContext.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        // The stored alarm and geofence for the job are removed in a coroutine, after the system
        // alarm is already cancelled.
        viewModelScope.launch {
            constantDataManager.removeJobAlarm(jobId)
            constantDataManager.clearGeofence(jobId)
        }
    }

    /**
     * The four nullable flag and content-type parameters have no defaults, so every caller must
     * pass them. This is the only action that takes a stream with onNext, subscribed through an
     * explicit DisposableObserver.
     */
    fun updateJob(
        jobId: Int = 0, isDouble: Boolean = false,
        containerType1: Int = -1, containerNo1: String? = "", containerType2: Int = -1, containerNo2: String? = "",
        trailerNo1: String? = "", trailerNo2: String? = "", sealNo1: String? = "", sealNo2: String? = "",
        tareWeight1: Int = 0, tareWeight2: Int = 0,
        isContainer1SuggestionFoundAndNotAccept: Boolean?, isContainer2SuggestionFoundAndNotAccept: Boolean?,
        containerContentType1: Int?, containerContentType2: Int?
    ) {
        Log.d("UpdateValue", "Called api:$")
        // Cleared again in each of onNext, onError and onComplete. A normal onNext plus onComplete
        // sets it false twice, which is harmless.
        _loadingState.value = true
        jobInteract.updateContainerDetails(jobId, isDouble, containerType1, containerNo1, containerType2, containerNo2,
            trailerNo1, trailerNo2, sealNo1, sealNo2, tareWeight1, tareWeight2,
            isContainer1SuggestionFoundAndNotAccept, isContainer2SuggestionFoundAndNotAccept,
            containerContentType1, containerContentType2
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : DisposableObserver<CommonResponseEntity>() {
            override fun onNext(t: CommonResponseEntity) {
                _loadingState.value = false
                _containerUpdateResult.value = ViewModelResponse.success(t)
            }
            override fun onError(e: Throwable) {
                _loadingState.value = false
                _containerUpdateResult.value = ViewModelResponse.error(e)
            }
            override fun onComplete() { _loadingState.value = false; Log.d("error_response", "update job: complete") }
        })
    }

    /**
     * Stops each connection and passes null to addListener. Then the static messageListener is
     * cleared so BaseActivity no longer holds this ViewModel.
     */
    fun unregisterConnections() {
        jobUpdateConnection.stop();        jobUpdateConnection.addListener(null)
        driverSchedulingConnection.stop(); driverSchedulingConnection.addListener(null)
        pusherControllerEndJobConnection.stop(); pusherControllerEndJobConnection.addListener(null)
        BaseActivity.messageListener = null
    }

    /**
     * Calls updateJobLocation and publishes the result on endJobResult, which is separate from the
     * jobStatusResult that endJob uses.
     */
    fun loadEndJobStatus(jobId: Int) {
        _loadingState.value = true
        jobInteract.updateJobLocation(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleEndJobResponse(it) }
            .doOnError   { handleEndJobResponseError(it) }
            .subscribe()
    }

    /**
     * Failures are only printed, so containerResult keeps its previous value when the call fails.
     */
    fun loadContainers(jobId: Int) {
        jobInteract.getContainerSuggestions(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleContainersSuccess(it) }
            .doOnError   { printError(it) }
            .subscribe()
    }

    /**
     * As with loadContainers, errors only print a stack trace and trailerResult is not updated.
     */
    fun searchTrailer(searchWord: String) {
        jobInteract.searchTrailers(searchWord)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleTrailerSuccess(it) }
            .doOnError   { printTrailerError(it) }
            .subscribe()
    }

    /**
     * Publishes the job id with postValue, then clears the job's notification and its pending
     * attachments.
     */
    override fun onProgress(jobId: Int) { _alarmJobIdResult.postValue(jobId); removeJobNotification(jobId) }

    fun loadContainerTypes(containerType: Int) {
        jobInteract.getContainerTypes(containerType)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleContainerTypesSuccess(it) }
            .doOnError   { handleContainerTypesError(it) }
            .subscribe()
    }

    /**
     * Waits 2000 ms in viewModelScope before reloading. If the ViewModel is cleared during the
     * wait, the coroutine is cancelled and no reload happens. viewModelScope runs on the main
     * dispatcher, so loadJobDetail's setValue calls are made on the main thread.
     */
    override fun onJobLoaded(jobListItem: NewJobListItem) {
        Log.i("error_response", "Received Job from pusher " + "${jobListItem.id}}")
        viewModelScope.launch { delay(2000L); loadJobDetail(jobListItem.id) }
    }

    /**
     * Does the same work as onProgress, for the retry listener.
     */
    override fun onRetry(jobId: Int) { _alarmJobIdResult.postValue(jobId); removeJobNotification(jobId) }

    fun loadAttachments(jobId: Int) {
        jobInteract.getJobAttachments(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleAttachmentsSuccess(it) }
            .doOnError   { handleAttachmentsError(it) }
            .subscribe()
    }

    /**
     * Fetches the full job list through getJobs and publishes it on jobListResult, not on
     * attachmentsResult.
     */
    fun loadJobAttachments() {
        jobInteract.getJobs()
            .subscribeOnIoObserveMain()
            .doOnSuccess { handleJobListSuccess(it) }
            .doOnError   { handleJobListError(it) }
            .subscribe()
    }

    /**
     * Uses setValue, so BaseActivity must call this on the main thread, or LiveData throws.
     */
    override fun onGroupChannelChanged(baseChannel: GroupChannel) { _channelResult.value = baseChannel }

    // ── Private helpers ──────────────────────────────────────────────────────

    private fun removeJobNotification(jobId: Int) {
        // Cancels the notification whose tag is the job id as a string, for example "42" for job
        // 42.
        NotificationHelper.getInstance(HcsApp.instance).cancel(jobId.toString())
        // This removes every entry for this job from the shared JobRepository.pendingAttachments,
        // not only from this ViewModel's data.
        JobRepository.pendingAttachments.removeAll { it.jobId == jobId }
    }

    /**
     * Converts a wall-clock reminder time into an elapsed-realtime trigger. Example: for a save at
     * T with first = T+4h, a call at T+1h gives time = 3h, so the alarm fires at
     * elapsedRealtime()+3h. Once the first time has passed, the second is used. If both have
     * passed, time is negative and the alarm fires immediately.
     */
    private fun scheduleReminderAlarm(entity: JobAlarmEntity) {
        val intent = Intent(hcsApp.applicationContext, AlarmReceiver::class.java)
        intent.putExtra("JobId", entity.jobId)
        intent.putExtra("RefCode", entity.referenceCode)
        // Wall-clock now, subtracted below. The comparison on the next lines reads the clock
        // separately through System.currentTimeMillis.
        val currentTime = DateTime().millis
        try {
            // Use the first reminder while it is still ahead, otherwise the second one
            var time: Long
            // A null alarm time makes the !! operator throw NullPointerException. That is caught
            // below, so nothing is scheduled but the boot receiver is still enabled.
            if (entity.firstAlarmTime!! > System.currentTimeMillis()) {
                Log.d("Reminder", "T1"); time = entity.firstAlarmTime!!
            } else {
                Log.d("Reminder", "T2"); time = entity.secondAlarmTime!!
            }
            time -= currentTime
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.getBroadcast(hcsApp.applicationContext, entity.jobId!!, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            else
                PendingIntent.getBroadcast(hcsApp.applicationContext, entity.jobId!!, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. Reusing request
            // code jobId with FLAG_UPDATE_CURRENT replaces any earlier alarm for the same job.
            AlarmManagerCompat.setExact(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, pendingIntent)
        } catch (e: NullPointerException) { e.printStackTrace() }
        catch (e: ArithmeticException)    { e.printStackTrace() }
        val receiver = ComponentName(hcsApp.applicationContext, AlarmBootReceiver::class.java)
        // Runs even when scheduling threw. AlarmManager alarms are cleared by a reboot, and this
        // enables AlarmBootReceiver for the whole app.
        hcsApp.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
    }

    /**
     * cancelAlarm already removes the stored alarm in a coroutine, and removeJobAlarm is called
     * again directly below. The acknowledged key is built from the id, for example "KEY_JOB_ID_42"
     * for job 42.
     */
    private fun handleEndJobSuccess(jobId: Int) {
        cancelAlarm(jobId)
        _jobStatusResult.value = ViewModelResponse.successWithStatus(Status.ENDED, JobStatus.Ended)
        userManager.removeJobAcknowledged("KEY_JOB_ID_$jobId")
        constantDataManager.removeJobAlarm(jobId)
    }

    /**
     * Publishes the failure on jobStatusResult without touching loadingState, which endJob never
     * set.
     */
    private fun handleEndJobError(e: Throwable) {
        e.printStackTrace(); Log.e("error_response", "end job:${e.localizedMessage}")
        _jobStatusResult.value = ViewModelResponse.error(e)
    }

    private fun handleJobDetailSuccess(job: NewJobListItem) {
        _loadingState.value = false; _jobItemResult.value = ViewModelResponse.success(job)
    }

    private fun handleJobDetailError(e: Throwable) {
        _loadingState.value = false; e.printStackTrace(); _jobItemResult.value = ViewModelResponse.error(e)
    }

    private fun handleTripDetailSuccess(jobListItem: NewJobListItem) {
        _loadingState.value = false; _jobDetailResult.value = ViewModelResponse.success(jobListItem)
    }

    private fun handleTripDetailError(e: Throwable) {
        _loadingState.value = false
        Log.e("error_response", "get trip detail:${e.localizedMessage}")
        e.printStackTrace()
        _jobDetailResult.value = ViewModelResponse.error(e)
    }

    /**
     * A job in SENT is reported as ACKNOWLEDGED, while any other status, including BROADCASTED
     * itself, is reported as BROADCASTED. Both use JobStatus.Acknowledged.
     */
    private fun handleAcknowledgeSuccess(currentStatus: Status) {
        _loadingState.value = false
        val result = when (currentStatus) {
            Status.SENT     -> ViewModelResponse.successWithStatus(Status.ACKNOWLEDGED, JobStatus.Acknowledged)
            else            -> ViewModelResponse.successWithStatus(Status.BROADCASTED, JobStatus.Acknowledged)
        }
        _jobStatusResult.value = result
    }

    private fun handleAcknowledgeError(e: Throwable) {
        _loadingState.value = false
        Log.e("error_response", "acknowledge job:${e.localizedMessage}")
        _jobStatusResult.value = ViewModelResponse.error(e)
    }

    private fun handleCommonSuccess(commonResponseEntity: CommonResponseEntity) {
        _jobUpdateResult.value = ViewModelResponse.success(commonResponseEntity)
    }

    /**
     * Leaves loadingState unchanged because startJob never set it.
     */
    private fun handleStartJobError(e: Throwable) {
        Log.e("error_response", "start job:${e.localizedMessage}")
        _jobStatusResult.value = ViewModelResponse.error(e)
    }

    /**
     * The response is untyped Any and is passed through unchanged.
     */
    private fun handleEndJobResponse(response: Any) {
        _loadingState.value = false; _endJobResult.value = ViewModelResponse.success(response)
    }

    private fun handleEndJobResponseError(e: Throwable) {
        _loadingState.value = false; e.printStackTrace()
        Log.e("error_response", "end job:${e.localizedMessage}")
        _endJobResult.value = ViewModelResponse.error(e)
    }

    private fun handleContainersSuccess(containerResponseEntity: ContainerResponseEntity) {
        // Creates a new Gson on each call only to log the container list.
        Log.e("ConList", "API->> " + Gson().toJson(containerResponseEntity.containers))
        _containerResult.value = ViewModelResponse.success(containerResponseEntity)
    }

    private fun handleContainerTypesSuccess(containerTypeList: ContainerTypeList) {
        Log.d("ContainerType", "API: " + Gson().toJson(containerTypeList))
        _containerTypeResult.value = ViewModelResponse.success(containerTypeList)
    }

    private fun handleContainerTypesError(e: Throwable) {
        Log.d("ContainerType", "Fail: ${e.localizedMessage}")
        _containerTypeResult.value = ViewModelResponse.error(e)
    }

    /**
     * Only prints the stack trace, so observers get no error response.
     */
    private fun printError(e: Throwable) { e.printStackTrace() }

    private fun handleTrailerSuccess(trailerResponseEntity: TrailerResponseEntity) {
        _trailerResult.value = ViewModelResponse.success(trailerResponseEntity)
    }

    private fun printTrailerError(e: Throwable) { e.printStackTrace() }

    private fun handleAttachmentsSuccess(attachmentEntities: List<AttachmentEntity>) {
        _attachmentsResult.value = ViewModelResponse.success(attachmentEntities)
    }

    /**
     * Attachment failures reach the UI as an error response, unlike container and trailer
     * failures.
     */
    private fun handleAttachmentsError(e: Throwable) {
        _attachmentsResult.value = ViewModelResponse.error(e)
    }

    private fun handleJobListSuccess(list: List<NewJobListItem>) {
        _jobListResult.value = ViewModelResponse.success(list)
    }

    /**
     * jobListResult gets the error, while the previous list is not kept in this response.
     */
    private fun handleJobListError(e: Throwable) {
        _jobListResult.value = ViewModelResponse.error(e)
    }
}
