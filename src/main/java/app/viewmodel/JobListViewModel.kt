/*
 * Holds the job-list screen's state as a set of LiveData streams, fed both by repository calls
 * started from the UI and by callbacks from injected connection objects. Most fetch methods run a
 * repository Single through subscribeOnIoObserveMain and send success or error to private
 * handlers, which clear the loading flag and publish a ViewModelResponse. Several handlers also
 * write location, acknowledgement and order-validation flags into UserPrefs, derived from the
 * on-going jobs and their container types. The connection callbacks only arrive after
 * registerConnections has added this object as a listener, and several of them use postValue so
 * they can be called off the main thread. Reminder alarms for on-going jobs are stored through
 * LocalDataSource and scheduled with AlarmManager, and the boot receiver is switched on when an
 * alarm is scheduled and off when one is cancelled.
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
import app.chat.ChatNotificationFragment
import app.driver.JobRepository
import app.network.JobRepository as NetworkJobRepository
import app.network.JobListLoader
import app.network.LocalDataSource
import app.network.Poller
import app.network.PrimeMoverWatcher
import app.network.Refresher
import app.network.SyncScheduler
import app.network.UploadController
import app.network.UserPrefs
import app.notification.NotificationHelper
import app.ui.ext.subscribeOnIoObserveMain
import app.util.DateUtil
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.AppVersion
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.entity.JobDoneEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.NewUpdateShiftResponse
import com.zenlenix.hcs.entity.OrderValidate
import com.zenlenix.hcs.entity.PrimeMoverEntity
import com.zenlenix.hcs.entity.ReleasedAppVersionCode
import com.zenlenix.hcs.entity.ReminderInfo
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.service.AlarmBootReceiver
import com.zenlenix.hcs.service.AlarmReceiver
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.sendbird.android.BaseChannel
import com.sendbird.android.GroupChannel
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements seven listener interfaces so the chat fragment and the injected connections can call
 * back into it. The constructor arguments are copied into fields in init. The connections,
 * UserPrefs and AlarmManager are field-injected, so they can only be used after injection has run.
 */
class JobListViewModel @Inject constructor(
    app: HcsApp,
    jobListRepositoryImpl: JobRepository,
    constantDataManager: LocalDataSource
) : AndroidViewModel(app), ChatNotificationFragment.ChatListener, SyncScheduler.SyncListener,
    PrimeMoverWatcher.PrimeMoverListener, Refresher.RefreshListener,
    Poller.RetryListener, UploadController.ProgressListener, JobListLoader.JobLoadListener {

    @Inject
    lateinit var jobListSequenceConnection: Refresher

    @Inject
    lateinit var jobConnection: SyncScheduler

    @Inject
    lateinit var driverSchedulingConnection: Poller

    @Inject
    lateinit var pusherControllerEndJobConnection: UploadController

    @Inject
    lateinit var updateConnection: JobListLoader

    @Inject
    lateinit var userManager: UserPrefs

    @Inject
    lateinit var primeMoverConnection: PrimeMoverWatcher

    /**
     * Used by scheduleJobAlarm and cancelAlarm. Both build a PendingIntent for AlarmReceiver with
     * the job id as request code, so a cancel matches the alarm that was scheduled for that job.
     */
    @Inject
    lateinit var alarmManager: AlarmManager

    private var app: HcsApp
    private val jobListRepository: JobRepository
    private val constantDataManager: LocalDataSource
    private val message = MutableLiveData<String>()
    private val channelData = MutableLiveData<BaseChannel>()
    /**
     * Receives the id of a job reported by onProgress or onRetry.
     */
    private val jobIdEvent = MutableLiveData<Int>()
    private val newJobId = MutableLiveData<Int>()
    /**
     * Set to true by onRefresh, by onRetry, and by onPrimeMoverChanged when the number is
     * non-empty. This class never sets it to false.
     */
    private val primeMoverChanged = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    private val jobDoneResult = MutableLiveData<ViewModelResponse<JobDoneEntity>>()
    private val driverProfileResult = MutableLiveData<ViewModelResponse<NewDriverProfileEntity>>()
    private val updateShiftResult = MutableLiveData<ViewModelResponse<NewUpdateShiftResponse>>()
    private val appVersionResult = MutableLiveData<ViewModelResponse<ReleasedAppVersionCode>>()
    private val reminderResult = MutableLiveData<ViewModelResponse<Pair<CommonResponseEntity, ReminderInfo>>>()
    /**
     * Shared by broadcastJob, acknowledgeJob and the error path of requestReminder, so one
     * observer sees all three outcomes.
     */
    private val jobStatusResult = MutableLiveData<ViewModelResponse<Int>>()
    private val ongoingJobs = MutableLiveData<ViewModelResponse<List<NewJobListItem>>>()
    private val activeJobs = MutableLiveData<ViewModelResponse<List<NewJobListItem>>>()
    private val broadcastedJobs = MutableLiveData<ViewModelResponse<List<NewJobListItem>>>()
    private val acknowledgedJobs = MutableLiveData<ViewModelResponse<List<NewJobListItem>>>()
    private val primeMoverNoResult = MutableLiveData<ViewModelResponse<String?>>()

    /**
     * The constructor parameters are not properties, so without these assignments the rest of the
     * class could not reach them.
     */
    init {
        this.app = app
        this.jobListRepository = jobListRepositoryImpl
        this.constantDataManager = constantDataManager
    }

    /**
     * Writes an acknowledgement flag for each job under KEY_JOB_ID_<id>. The flag is true when a
     * container's type-and-size starts with "20" and false otherwise. Containers with a null or
     * empty string are skipped. When a job has several typed containers, the last one visited
     * decides: containers "20GP" then "40HC" leave the flag false.
     */
    private fun setReminderForContainers(jobs: List<NewJobListItem>) {
        for (job in jobs) {
            val containers = job.containers
            if (containers != null) {
                for (container in containers) {
                    if (!container?.containerTypeAndSize.isNullOrEmpty()) {
                        val jobKey = "KEY_JOB_ID_" + job.id
                        if (container?.containerTypeAndSize!!.startsWith("20")) {
                            userManager.setJobAcknowledged(jobKey, true)
                        } else {
                            userManager.setJobAcknowledged(jobKey, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each public LiveData below exposes a private MutableLiveData as read-only, so only this
     * class can publish values.
     */
    val activeJobsLiveData: LiveData<ViewModelResponse<List<NewJobListItem>>>
        get() = activeJobs

    val updateShiftResultLiveData: LiveData<ViewModelResponse<NewUpdateShiftResponse>>
        get() = updateShiftResult

    val acknowledgedJobsLiveData: LiveData<ViewModelResponse<List<NewJobListItem>>>
        get() = acknowledgedJobs

    val newJobIdLiveData: LiveData<Int>
        get() = newJobId

    val primeMoverChangedLiveData: LiveData<Boolean>
        get() = primeMoverChanged

    val appVersionResultLiveData: LiveData<ViewModelResponse<ReleasedAppVersionCode>>
        get() = appVersionResult

    val jobDoneResultLiveData: LiveData<ViewModelResponse<JobDoneEntity>>
        get() = jobDoneResult

    val primeMoverNoResultLiveData: LiveData<ViewModelResponse<String?>>
        get() = primeMoverNoResult

    val loadingLiveData: LiveData<Boolean>
        get() = loading

    val reminderResultLiveData: LiveData<ViewModelResponse<Pair<CommonResponseEntity, ReminderInfo>>>
        get() = reminderResult

    val jobStatusResultLiveData: LiveData<ViewModelResponse<Int>>
        get() = jobStatusResult

    val channelLiveData: LiveData<BaseChannel>
        get() = channelData

    val broadcastedJobsLiveData: LiveData<ViewModelResponse<List<NewJobListItem>>>
        get() = broadcastedJobs

    val jobIdEventLiveData: LiveData<Int>
        get() = jobIdEvent

    val driverProfileResultLiveData: LiveData<ViewModelResponse<NewDriverProfileEntity>>
        get() = driverProfileResult

    val ongoingJobsLiveData: LiveData<ViewModelResponse<List<NewJobListItem>>>
        get() = ongoingJobs

    /**
     * Uses setValue, so the chat fragment has to call this on the main thread. A null channel is
     * passed through as it is.
     */
    override fun onMessageReceived(baseChannel: GroupChannel?) {
        channelData.setValue(baseChannel)
    }

    override fun onRefresh() {
        primeMoverChanged.setValue(true)
    }

    /**
     * The loaded item is not read. The whole list is reloaded 2000 ms later. viewModelScope runs
     * on the main dispatcher and the coroutine is cancelled with the ViewModel. Several calls
     * inside the delay each schedule their own reload.
     */
    override fun onJobLoaded(jobListItem: NewJobListItem) {
        viewModelScope.launch {
            delay(2000)
            withContext(Dispatchers.Main) { loadJobList() }
        }
    }

    /**
     * Only registers the chat listener and starts no connection. registerConnections registers it
     * as well.
     */
    fun registerPusher() {
        ChatNotificationFragment.setChatListener(this)
    }

    /**
     * Registers the chat listener and then, for each connection, adds this ViewModel as a listener
     * and calls start. The end-job connection is started before its listener is added.
     */
    fun registerConnections() {
        ChatNotificationFragment.setChatListener(this)
        jobConnection.addListener(this)
        jobConnection.start()
        updateConnection.addListener(this)
        updateConnection.start()
        primeMoverConnection.addListener(this)
        primeMoverConnection.start()
        driverSchedulingConnection.addListener(this)
        driverSchedulingConnection.start()
        pusherControllerEndJobConnection.start()
        pusherControllerEndJobConnection.addListener(this)
        jobListSequenceConnection.addListener(this)
        jobListSequenceConnection.start()
    }

    /**
     * Reverses registerConnections: each connection is stopped and its listener is set to null.
     */
    fun unregisterConnections() {
        jobConnection.stop()
        jobConnection.addListener(null)
        primeMoverConnection.stop()
        primeMoverConnection.addListener(null)
        updateConnection.stop()
        updateConnection.addListener(null)
        driverSchedulingConnection.stop()
        driverSchedulingConnection.addListener(null)
        pusherControllerEndJobConnection.stop()
        pusherControllerEndJobConnection.addListener(null)
        jobListSequenceConnection.stop()
        jobListSequenceConnection.addListener(null)
    }

    /**
     * Fetches the full job list and keeps only Broadcasted items. The loading flag is shown while
     * the fetch runs.
     */
    fun loadBroadcastJobs() {
        loading.setValue(true)
        jobListRepository.fetchJobList().subscribeOnIoObserveMain()
            .doOnSuccess { onBroadcastJobsLoaded(it) }
            .doOnError { onBroadcastJobsError(it) }
            .subscribe()
    }

    /**
     * Runs the same fetch as loadBroadcastJobs without raising loading, so the list refreshes
     * without a spinner. Its error handler still clears loading.
     */
    fun refreshBroadcastJobs() {
        jobListRepository.fetchJobList().subscribeOnIoObserveMain()
            .doOnSuccess { onBroadcastJobsReloaded(it) }
            .doOnError { onBroadcastJobsReloadError(it) }
            .subscribe()
    }

    private fun onBroadcastJobsLoaded(jobs: List<NewJobListItem>) {
        Log.d("BroadcastTest", "getBroadcastJobList()")
        loading.setValue(false)
        // Status filter on the full list. A result with no broadcast jobs is published as a
        // success with an empty list.
        val broadcastJobs = jobs.filter { it.status == JobStatus.Broadcasted }
        broadcastedJobs.setValue(ViewModelResponse.success(broadcastJobs))
    }

    private fun onBroadcastJobsError(t: Throwable) {
        t.printStackTrace()
        loading.setValue(false)
        broadcastedJobs.setValue(ViewModelResponse.error(t))
    }

    private fun onBroadcastJobsReloaded(jobs: List<NewJobListItem>) {
        Log.d("BroadcastTest", "getBroadcastJobList()")
        val broadcastJobs = jobs.filter { it.status == JobStatus.Broadcasted }
        broadcastedJobs.setValue(ViewModelResponse.success(broadcastJobs))
    }

    private fun onBroadcastJobsReloadError(t: Throwable) {
        t.printStackTrace()
        loading.setValue(false)
        broadcastedJobs.setValue(ViewModelResponse.error(t))
    }

    /**
     * A getter, so each read builds a new Single. Nothing is fetched until it is subscribed, which
     * here happens only through the zip in jobListCombinedInfo.
     */
    private val driverProfile: Single<NewDriverProfileEntity>
        get() = jobListRepository.fetchDriverProfile().subscribeOnIoObserveMain()
            .doOnSuccess { onDriverProfileLoaded(it) }
            .doOnError { onDriverProfileError(it) }

    /**
     * Stores the prime mover number, passes trailerNo to setPrimeMover and saves the whole profile
     * in UserPrefs, all before publishing the profile.
     */
    private fun onDriverProfileLoaded(entity: NewDriverProfileEntity) {
        Log.d("error_response", "mover: " + entity.primeMoverNo)
        userManager.setPrimeMoverNo(entity.primeMoverNo)
        userManager.setPrimeMover(entity.trailerNo)
        userManager.setDriverProfile(entity)
        driverProfileResult.setValue(ViewModelResponse.success(entity))
    }

    /**
     * Only clears loading. driverProfileResult gets no error value, so its observers see nothing
     * when the fetch fails.
     */
    private fun onDriverProfileError(e: Throwable) {
        loading.setValue(false)
    }

    /**
     * Only publishes the new id. Any list reload is left to observers of newJobIdLiveData.
     */
    override fun onSynced(eventId: Int) {
        Log.d("PusherStatus", "Received New Job: $eventId")
        // Posted, so the sync listener may call this from any thread.
        newJobId.postValue(eventId)
    }

    /**
     * The number is saved even when it is null or empty, but primeMoverChanged is raised only for
     * a non-empty number. primeMoverNoResult gets a success carrying the number, null included, on
     * every call. postValue lets the watcher call this from any thread.
     */
    override fun onPrimeMoverChanged(data: PrimeMoverEntity) {
        Log.d("error_response", "prime mover has changed: " + data.primeMoverNo)
        userManager.setPrimeMoverNo(data.primeMoverNo)
        if (!data.primeMoverNo.isNullOrEmpty()) {
            primeMoverChanged.postValue(true)
        }
        primeMoverNoResult.postValue(ViewModelResponse.success(data.primeMoverNo))
    }

    /**
     * Queries the job's status, but the returned value is not read. Success publishes BROADCASTED
     * with the job id. acknowledgeJob follows the same pattern with ACKNOWLEDGED.
     */
    fun broadcastJob(jobId: Int) {
        loading.setValue(true)
        jobListRepository.getJobStatus(jobId).subscribeOnIoObserveMain()
            .doOnSuccess { consumer: Any? ->
                onBroadcastSuccess(
                    jobId,
                    consumer
                )
            }
            .doOnError { throwable: Throwable -> onBroadcastError(throwable) }
            .subscribe()
    }

    private fun onBroadcastError(throwable: Throwable) {
        loading.setValue(false)
        jobStatusResult.setValue(ViewModelResponse.error(throwable))
    }

    private fun onBroadcastSuccess(jobId: Int, consumer: Any?) {
        loading.setValue(false)
        jobStatusResult.setValue(
            ViewModelResponse.successWithStatus(
                Status.BROADCASTED,
                jobId
            )
        )
    }

    fun acknowledgeJob(jobId: Int) {
        loading.setValue(true)
        jobListRepository.getJobStatus(jobId).subscribeOnIoObserveMain()
            .doOnSuccess { entity: Any? ->
                onAcknowledgeSuccess(
                    jobId,
                    entity
                )
            }
            .doOnError { t: Throwable -> onAcknowledgeError(t) }
            .subscribe()
    }

    private fun onAcknowledgeSuccess(jobId: Int, entity: Any?) {
        loading.setValue(false)
        jobStatusResult.setValue(
            ViewModelResponse.successWithStatus(
                Status.ACKNOWLEDGED,
                jobId
            )
        )
    }

    private fun onAcknowledgeError(t: Throwable) {
        loading.setValue(false)
        jobStatusResult.setValue(ViewModelResponse.error(t))
    }

    /**
     * Publishes the id first, then removes the job's notification and pending attachments through
     * clearJobById.
     */
    override fun onProgress(jobId: Int) {
        jobIdEvent.postValue(jobId)
        clearJobById(jobId)
    }

    /**
     * Suspends while LocalDataSource.clearGeofences runs on the IO dispatcher. It is called only
     * from setReminderForOngoingJobs, after an update flag has been found.
     */
    private suspend fun deleteAllJobsInDb() {
        withContext(Dispatchers.IO) { constantDataManager.clearGeofences() }
    }

    /**
     * The save is launched on viewModelScope and not awaited, so scheduleJobAlarm below can run
     * before the row is written. A null alarm time makes the !! throw.
     */
    private fun addExistingJobToDb(job: JobAlarmEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { constantDataManager.saveJobAlarm(job) }
        }
        // both alarm times are checked, even when the first one is still ahead
        if ((job.firstAlarmTime!! > System.currentTimeMillis()) or (job.secondAlarmTime!! > System.currentTimeMillis())) {
            // Example: at 11:00 with a first alarm at 10:00 and a second at 14:00, this call
            // schedules the job, and scheduleJobAlarm then picks the 14:00 time.
            scheduleJobAlarm(job)
        }
    }

    /**
     * Treats the id as a removed job. The keys use the same KEY_JOB_ID_ prefix as
     * setJobAcknowledged, so the flag written by handleOngoingJobs is the one deleted here.
     */
    override fun onRetry(jobId: Int) {
        Log.d("Pusher Status", "Deleted Job: $jobId")
        primeMoverChanged.postValue(true)
        jobIdEvent.postValue(jobId)
        userManager.removeJobPosition(jobId.toString())
        userManager.removeJobAcknowledged("KEY_JOB_ID_$jobId")
        userManager.removeFirstDoubleKey("KEY_FIRST_DOUBLE_$jobId")
        clearJobById(jobId)
    }

    /**
     * Cancels the notification tagged with the id as a string. It then removes every pending
     * attachment for the id from the shared list on NetworkJobRepository; removeAll leaves the
     * list unchanged when none match.
     */
    private fun clearJobById(jobId: Int) {
        NotificationHelper.getInstance(HcsApp.appContext).cancel(jobId.toString())
        NetworkJobRepository.pendingAttachments.removeAll { it.jobId == jobId }
    }

    /**
     * Fetches the job details and pairs them with a ReminderInfo built from the caller's id and
     * reference code. Errors go to jobStatusResult, not reminderResult, so reminderResult only
     * ever carries successes.
     */
    fun requestReminder(jobId: Int, referenceCode: String) {
        loading.setValue(true)
        jobListRepository.getJobDetails(jobId).subscribeOnIoObserveMain()
            .doOnSuccess { consumer: CommonResponseEntity ->
                onReminderSuccess(
                    jobId,
                    referenceCode,
                    consumer
                )
            }
            .doOnError { t: Throwable -> onReminderError(t) }
            .subscribe()
    }

    private fun onReminderError(t: Throwable) {
        loading.setValue(false)
        jobStatusResult.setValue(ViewModelResponse.error(t))
    }

    private fun onReminderSuccess(
        jobId: Int,
        referenceCode: String,
        consumer: CommonResponseEntity
    ) {
        loading.setValue(false)
        reminderResult.setValue(
            ViewModelResponse.success(
                Pair(
                    consumer,
                    ReminderInfo(jobId, referenceCode)
                )
            )
        )
    }

    /**
     * Reminders here count from now, not from the job start: a call at 09:00 gives alarms at 13:00
     * and 17:00.
     */
    fun addReminderJobToDb(jobId: Int, referenceCode: String) {
        val currentTime = System.currentTimeMillis()
        val timeInMillis1 = currentTime + TimeUnit.HOURS.toMillis(4)
        val timeInMillis2 = currentTime + TimeUnit.HOURS.toMillis(8)
        Log.d(
            "Reminder",
            "Time1:" + DateUtil.formatTime(timeInMillis1) + ", Time2:" + DateUtil.formatTime(
                timeInMillis2
            )
        )
        val jobAlarmEntity = JobAlarmEntity(
            jobId, referenceCode, "On Going",
            currentTime, timeInMillis1, timeInMillis2
        )
        // saveJobAlarm and scheduleJobAlarm run one after the other in the same coroutine, so
        // scheduling only begins once the save call has returned.
        viewModelScope.launch {
            constantDataManager.saveJobAlarm(jobAlarmEntity)
            scheduleJobAlarm(jobAlarmEntity)
        }
    }

    /**
     * Schedules one exact wake-up alarm per job. Ids 0 and -1 are skipped. The first alarm time is
     * used while it is still ahead; otherwise the second is used, whether or not it has passed.
     * Because the request code is the job id, scheduling the same job again replaces its earlier
     * alarm.
     */
    private fun scheduleJobAlarm(jobEntity: JobAlarmEntity) {
        if (!(jobEntity.jobId == 0) and !(jobEntity.jobId == -1)) {
            val alarmIntent = Intent(app.applicationContext, AlarmReceiver::class.java)
            alarmIntent.putExtra("JobId", jobEntity.jobId)
            alarmIntent.putExtra("RefCode", jobEntity.referenceCode)
            var pendingIntent: PendingIntent
            // The wall-clock "now" is read once, so the offset below is measured from a single
            // reference point.
            val triggerTime = DateTime().millis
            // A null job id or alarm time throws at a !!. The catch logs it and skips the alarm,
            // but the boot receiver below is still enabled.
            try {
                val startTime: Long
                if ((jobEntity.firstAlarmTime)!! > System.currentTimeMillis()) {
                    Log.d("Reminder", "T1")
                    startTime = (jobEntity.firstAlarmTime)!!
                } else {
                    Log.d("Reminder", "T2")
                    startTime = (jobEntity.secondAlarmTime)!!
                }
                // FLAG_IMMUTABLE exists from API 23, so older versions pass only
                // FLAG_UPDATE_CURRENT. cancelAlarm makes the same choice, so both build matching
                // PendingIntents.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getBroadcast(
                        app.applicationContext,
                        (jobEntity.jobId)!!, alarmIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                } else {
                    pendingIntent = PendingIntent.getBroadcast(
                        app.applicationContext,
                        (jobEntity.jobId)!!, alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
                // The wall-clock target is turned into an elapsed-realtime trigger: at 10:00 with
                // a 14:00 alarm, the offset is 4 h past the current elapsedRealtime. A second
                // alarm time that has already passed gives a negative offset.
                AlarmManagerCompat.setExact(
                    alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + (startTime - triggerTime), pendingIntent
                )
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
            }
            // Enabling AlarmBootReceiver with DONT_KILL_APP keeps the running process alive while
            // the component state changes.
            val receiver = ComponentName(app.applicationContext, AlarmBootReceiver::class.java)
            app.packageManager
                .setComponentEnabledSetting(
                    receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
        }
    }

    /**
     * The rebuilt intent carries no extras. Extras are not part of PendingIntent matching, so it
     * still matches the scheduled one by component and request code. The database cleanup runs on
     * GlobalScope, so it is not cancelled when the ViewModel is cleared.
     */
    fun cancelAlarm(jobId: Int) {
        var pendingIntent: PendingIntent
        val alarmIntent = Intent(app.applicationContext, AlarmReceiver::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(
                app.applicationContext, jobId,
                alarmIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            pendingIntent = PendingIntent.getBroadcast(
                app.applicationContext, jobId,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        // Cancels the alarm in AlarmManager, then the PendingIntent itself, so later lookups with
        // this request code no longer find it.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
        val receiver = ComponentName(app.applicationContext, AlarmBootReceiver::class.java)
        // Disables the boot receiver that scheduleJobAlarm enabled.
        app.packageManager.setComponentEnabledSetting(
            receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        GlobalScope.launch(Dispatchers.IO) {
            constantDataManager.clearGeofence(jobId)
            constantDataManager.removeJobAlarm(jobId)
        }
    }

    /**
     * Returns a cold Single, so its handlers only run once a caller subscribes;
     * shiftInfoCombinedInfo does this through its zip. Loading is not raised here, but both
     * handlers clear it.
     */
    fun fetchUpdateShift(updateValue: Boolean): Single<NewUpdateShiftResponse> {
        return jobListRepository.updateShift(updateValue).subscribeOnIoObserveMain()
            .doOnSuccess { consumer: NewUpdateShiftResponse ->
                onUpdateShiftSuccess(
                    consumer
                )
            }
            .doOnError { t: Throwable -> onUpdateShiftError(t) }
    }

    private fun onUpdateShiftSuccess(consumer: NewUpdateShiftResponse) {
        loading.setValue(false)
        updateShiftResult.setValue(ViewModelResponse.success(consumer))
    }

    private fun onUpdateShiftError(t: Throwable) {
        loading.setValue(false)
        updateShiftResult.setValue(ViewModelResponse.error(t))
    }

    /**
     * Runs on GlobalScope with the IO context, so it outlives the ViewModel. When the stored
     * AppVersion is flagged isUpdate, it clears the flag and the geofences, then rebuilds alarms
     * for each on-going job. Otherwise it only records each on-going job id under the OnGoing
     * entity id and returns without scheduling anything.
     */
    private fun setReminderForOngoingJobs(pendingOngoingJobs: List<NewJobListItem>) {
        try {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val ongoingJobs = pendingOngoingJobs.filter { JobStatus.OnGoing == it.status }
                    // A null AppVersion takes the else branch, the same as a version not flagged
                    // as an update.
                    if (userManager.getAppVersion() != null &&
                        userManager.getAppVersion()!!.isUpdate
                    ) {
                        // Writes back the same version code with isUpdate false, so the rebuild
                        // only happens once for each flagged update.
                        userManager.setAppVersion(
                            AppVersion(userManager.getAppVersion()!!.versionCode, false))
                        deleteAllJobsInDb()
                    } else {
                        for (job in ongoingJobs) {
                            constantDataManager.setJobAlarmId(
                                JobStatus.OnGoing.entityId,
                                job.id
                            )
                        }
                        // Ends the withContext block, so the alarm rebuild below runs only on the
                        // update path.
                        return@withContext
                    }
                    if (ongoingJobs.isNotEmpty()) {
                        for (job in ongoingJobs) {
                            constantDataManager.setJobAlarmId(
                                JobStatus.OnGoing.entityId,
                                job.id
                            )
                            // Reminders are counted from the job start, not from now. A job
                            // starting at 08:00 gets alarms at 12:00 and 16:00. A job without a
                            // jobStartDateTime gets no reminder.
                            val time = DateUtil.parseDateTime(job.jobStartDateTime ?: continue).time
                            val alarmTime1 = TimeUnit.HOURS.toMillis(4) + time
                            val alarmTime2 = TimeUnit.HOURS.toMillis(8) + time
                            val entityJob =
                                JobAlarmEntity(
                                    job.id, job.jobCode, "On Going",
                                    time, alarmTime1, alarmTime2
                                )
                            Log.d(
                                "Reminder",
                                "API->Time1:" + DateUtil.formatTime(alarmTime1) + ", Time2:" + DateUtil.formatTime(
                                    alarmTime2
                                )
                            )
                            // Stores every entity, but schedules an alarm only while at least one
                            // of its times is still ahead. A job started at 06:00 and seen at
                            // 15:00 has alarms at 10:00 and 14:00, so it is stored but gets no
                            // alarm.
                            addExistingJobToDb(entityJob)
                        }
                    }
                }
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }

    /**
     * A getter like driverProfile. Its success runs onFetchedJobList, which also rebuilds
     * reminders, unlike onJobListLoaded.
     */
    private val jobList: Single<List<NewJobListItem>>
        get() = jobListRepository.fetchJobList().subscribeOnIoObserveMain()
            .doOnSuccess { onFetchedJobList(it) }
            .doOnError { onFetchJobListError(it) }

    /**
     * Publishes the non-broadcast jobs, updates the location flags from the full list, then
     * rebuilds reminders. Loading is left to the handlers in syncAllJobs.
     */
    private fun onFetchedJobList(jobLists: List<NewJobListItem>) {
        val filteredJobs = jobLists.filter { it.status != JobStatus.Broadcasted }
        activeJobs.setValue(ViewModelResponse.success(filteredJobs))
        handleOngoingJobs(jobLists)
        setReminderForOngoingJobs(jobLists)
    }

    private fun onFetchJobListError(t: Throwable) {
        t.printStackTrace()
        loading.setValue(false)
        activeJobs.setValue(ViewModelResponse.error(t))
    }

    private fun onJobListError(t: Throwable) {
        t.printStackTrace()
        loading.setValue(false)
        activeJobs.setValue(ViewModelResponse.error(t))
    }

    /**
     * Sets the location and order-validation prefs from the on-going jobs. With none, location is
     * required and each acknowledged job is flagged. With exactly one, that job's containers
     * decide. With two or more, location is first turned off and an OrderValidate is chosen from
     * the container types.
     */
    private fun handleOngoingJobs(jobLists: List<NewJobListItem>) {
        val onGoingJobs = jobLists.filter { it.status == JobStatus.OnGoing }
        val acknowledgeJobs = jobLists.filter { it.status == JobStatus.Acknowledged }
        if (onGoingJobs.isNotEmpty()) {
            if (onGoingJobs.size == 1) {
                for (job in onGoingJobs) {
                    // requireLocation is set to !isDoubleMount, which is false on this path, and
                    // location is not allowed. This job's containers are not examined.
                    if (job.isDriverToReportContainerType && job.isDoubleMount) {
                        userManager.setRequireLocation(!job.isDoubleMount)
                        userManager.setLocationAllowed(false)
                        continue
                    }
                    val containers = job.containers
                    if (containers != null) {
                        // Every container overwrites the same two flags, so the last one visited
                        // sets the final state. With "20GP" then "40HC", both flags end false, but
                        // acknowledged jobs were already flagged through setReminderForContainers
                        // on the 20-foot container.
                        for (container in containers) {
                            if (!container?.containerTypeAndSize.isNullOrEmpty()) {
                                if (container?.containerTypeAndSize!!.startsWith("20")) {
                                    userManager.setRequireLocation(true)
                                    userManager.setLocationAllowed(true)
                                    setReminderForContainers(acknowledgeJobs)
                                } else {
                                    userManager.setRequireLocation(false)
                                    userManager.setLocationAllowed(false)
                                }
                            } else {
                                // An untyped container leaves location required but not allowed,
                                // and marks this on-going job as acknowledged.
                                userManager.setRequireLocation(true)
                                userManager.setLocationAllowed(false)
                                userManager.setJobAcknowledged("KEY_JOB_ID_" + job.id, true)
                            }
                        }
                    }
                }
            } else {
                userManager.setRequireLocation(false)
                userManager.setLocationAllowed(false)
                // There are at least two on-going jobs here; a missing or empty container list
                // counts as untyped. Jobs after the second are still visited in the loop below.
                val jobOne = onGoingJobs[0]
                val jobTwo = onGoingJobs[1]
                // both checks are evaluated before combining
                if (jobOne.containers?.firstOrNull()?.containerTypeAndSize.isNullOrEmpty()
                    and jobTwo.containers?.firstOrNull()?.containerTypeAndSize.isNullOrEmpty()
                ) {
                    Log.d("FilterCon", "both empty....")
                    // Stored when the first container of each of the first two jobs has no type.
                    // Both checks are evaluated, as the existing note says.
                    userManager.setOrderValidate(OrderValidate(-1, false, -1))
                } else {
                    Log.d("FilterCon", "broke condition....")
                    // Each typed container replaces the stored OrderValidate, so the last job's
                    // last typed container wins. Example: job 7 with "20GP" and job 9 with "40HC"
                    // end with OrderValidate(9, true, 1) and location not allowed.
                    for (job in onGoingJobs) {
                        if (job.isDriverToReportContainerType && job.isDoubleMount) {
                            userManager.setLocationAllowed(false)
                            userManager.setOrderValidate(OrderValidate(job.id, true, 1))
                            continue
                        }
                        val containers = job.containers
                        if (containers != null) {
                            for (container in containers) {
                                if (!container?.containerTypeAndSize.isNullOrEmpty()) {
                                    if (container?.containerTypeAndSize!!.startsWith("20")) {
                                        userManager.setLocationAllowed(true)
                                        userManager.setOrderValidate(OrderValidate(job.id, false, -1))
                                    } else {
                                        Log.d("FilterCon", "enter condition....")
                                        userManager.setLocationAllowed(false)
                                        userManager.setOrderValidate(OrderValidate(job.id, true, 1))
                                    }
                                } else {
                                    Log.d("FilterCon", "one of them empty....")
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no on-going jobs, location is required and all acknowledged jobs are flagged.
            // Location-allowed is left unchanged.
            userManager.setRequireLocation(true)
            for (job in acknowledgeJobs) {
                userManager.setJobAcknowledged("KEY_JOB_ID_" + job.id, true)
            }
        }
    }

    /**
     * Cold like fetchUpdateShift. Success publishes the result without touching loading; only the
     * error path clears it.
     */
    fun fetchJobDone(): Single<JobDoneEntity> {
        return jobListRepository.fetchJobDone().subscribeOnIoObserveMain()
            .doOnSuccess { onJobDoneLoaded(it) }
            .doOnError { onJobDoneError(it) }
    }

    private fun onJobDoneError(t: Throwable) {
        loading.setValue(false)
        jobDoneResult.setValue(ViewModelResponse.error(t))
    }

    private fun onJobDoneLoaded(doneJobs: JobDoneEntity) {
        jobDoneResult.setValue(ViewModelResponse.success(doneJobs))
    }

    /**
     * The same fetch as the jobList getter, but subscribed directly and without the reminder
     * rebuild. onJobLoaded also calls this after its delay.
     */
    fun loadJobList() {
        loading.setValue(true)
        jobListRepository.fetchJobList().subscribeOnIoObserveMain()
            .doOnSuccess { onJobListLoaded(it) }
            .doOnError { onJobListError(it) }
            .subscribe()
    }

    private fun onJobListLoaded(jobLists: List<NewJobListItem>) {
        loading.setValue(false)
        Log.d("my_job", "job list: " + jobLists.size)
        val filteredJobs = jobLists.filter { it.status != JobStatus.Broadcasted }
        Log.d("my_job", "job list filter: " + filteredJobs.size)
        activeJobs.setValue(ViewModelResponse.success(filteredJobs))
        handleOngoingJobs(jobLists)
    }

    /**
     * Does not raise loading but clears it. It publishes the non-broadcast jobs and stores in
     * UserPrefs every double-mount job of any status, broadcast ones included.
     */
    fun loadDoubleMountJobs() {
        jobListRepository.fetchJobList().subscribeOnIoObserveMain()
            .doOnSuccess { onJobListLoadedAndFiltered(it) }
            .doOnError { onDoubleMountListError(it) }
            .subscribe()
    }

    private fun onJobListLoadedAndFiltered(jobs: List<NewJobListItem>) {
        loading.setValue(false)
        val filteredJobs = jobs.filter { it.status != JobStatus.Broadcasted }
        activeJobs.setValue(ViewModelResponse.success(filteredJobs))
        val doubleMountJobs = jobs.filter { it.isDoubleMount }.toMutableList()
        userManager.doubleMountJobs = doubleMountJobs
    }

    private fun onDoubleMountListError(t: Throwable) {
        t.printStackTrace()
        loading.setValue(false)
        activeJobs.setValue(ViewModelResponse.error(t))
    }

    /**
     * Success publishes the version. A failure puts nothing on appVersionResult.
     */
    fun getReleasedAppVersion() {
        jobListRepository.fetchAppVersion().subscribeOnIoObserveMain()
            .doOnSuccess { onAppVersionLoaded(it) }
            .doOnError { onAppVersionError(it) }
            .subscribe()
    }

    private fun onAppVersionError(t: Throwable) {
    }

    private fun onAppVersionLoaded(version: ReleasedAppVersionCode) {
        appVersionResult.setValue(ViewModelResponse.success(version))
    }

    /**
     * Each source is mapped to Any and its error is replaced with Unit, so the zip succeeds once
     * all three finish and one failure does not stop the others. The doOnError handlers still run
     * before the substitution, so error values still reach their LiveData. The zipped value is
     * discarded; the useful work is done by the per-source success handlers.
     */
    private val jobListCombinedInfo: Single<Any>
        get() {
            return Single.zip<Any, Any, Any, Any>(
                fetchJobDone().map<Any> { it }.onErrorResumeNext { Single.just(Unit) },
                jobList.map<Any> { it }
                    .onErrorResumeNext { Single.just(Unit) },
                driverProfile.map<Any> { it }
                    .onErrorResumeNext { Single.just(Unit) },
                { _, _, _ -> })
        }

    /**
     * Same pattern as jobListCombinedInfo for the shift update and done jobs. Each call builds new
     * Singles, and nothing runs until the result is subscribed.
     */
    private fun shiftInfoCombinedInfo(updateValue: Boolean): Single<Any> {
        return Single.zip<Any, Any, Any>(
            fetchUpdateShift(updateValue).map<Any> { it }
                .onErrorResumeNext { Single.just(Unit) },
            fetchJobDone().map<Any> { it }
                .onErrorResumeNext { Single.just(Unit) },
            { _, _ -> })
    }

    /**
     * Raises loading for the combined fetch. Since every source falls back to Unit, the zip
     * resolves through onRefreshSuccess, which clears loading.
     */
    fun syncAllJobs() {
        loading.setValue(true)
        jobListCombinedInfo.subscribeOnIoObserveMain()
            .doOnSuccess { onRefreshSuccess(it) }
            .doOnError { onRefreshError(it) }
            .subscribe()
    }

    private fun onRefreshSuccess(result: Any) {
        loading.setValue(false)
    }

    private fun onRefreshError(t: Throwable) {
        loading.setValue(false)
    }

    /**
     * Subscribes with no handlers of its own. Results arrive only through the side effects in
     * fetchUpdateShift and fetchJobDone. Loading is not raised here, though those handlers may
     * clear it.
     */
    fun refreshShiftAndJobs(updateValue: Boolean) {
        shiftInfoCombinedInfo(updateValue).subscribeOnIoObserveMain()
            .subscribe()
    }
}
