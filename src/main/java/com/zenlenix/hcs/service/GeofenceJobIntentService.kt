/*
 * Receives geofence transition intents on a background work queue, turns them into trip
 * notifications for the driver's current jobs, and stops watching fences for jobs the driver no
 * longer holds. onHandleWork decodes the GeofencingEvent and returns early on error; otherwise the
 * transition type and fences go through handleEvent to handleTransition, which sends enter events
 * to checkEnterLocation and exit events to checkLeaveLocation. Both checks split the first fence's
 * request id into kind, job id and reference, compare the job id with userManager's current job
 * ids, and read or write per-job geofence state through constantDataManager. Injection runs in
 * onCreate, so the fields are set before any work is handled.
 */
package com.zenlenix.hcs.service

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import androidx.core.app.JobIntentService
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.Gson
import com.zenlenix.hcs.entity.GeofenceInfo
import com.zenlenix.hcs.entity.JobStatus
import dagger.android.AndroidInjection
import app.network.LocalDataSource
import app.network.UserPrefs
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.common.GeofenceManager
import app.common.NotificationHelper
import java.util.concurrent.TimeUnit

class GeofenceJobIntentService : JobIntentService() {

    companion object Launcher {
        /**
         * Every call uses work id 100, so all geofence intents share one queue and are handled one
         * at a time in arrival order.
         */
        fun enqueue(context: Context, intent: Intent) {
            enqueueWork(context, GeofenceJobIntentService::class.java, 100, intent)
        }
    }

    /**
     * Shared store of per-job geofence info and alarm flags; the enter check both reads and writes
     * it, and the leave check reads it.
     */
    @Inject
    lateinit var constantDataManager: LocalDataSource

    @Inject
    lateinit var userManager: UserPrefs

    @Inject
    lateinit var geofencingClient: GeofencingClient

    override fun onHandleWork(intent: Intent) {
        // Handle the Intent
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An event with an error carries no usable transition, so its code is turned into text,
        // logged, and the work ends.
        if (geofencingEvent.hasError()) {
            val errorMessage = NotificationHelper.getGeofenceErrorMessage(this, geofencingEvent.errorCode)
            Log.e("hcs_geofence", errorMessage)
            return
        }
        handleEvent(geofencingEvent)
    }

    private fun handleEvent(event: GeofencingEvent?) {
        if (event != null) {
            val geofenceTransition: Int = event.geofenceTransition
            val fences = event.triggeringGeofences
            handleTransition(geofenceTransition, fences)
        } else {
            Log.d("hcs_geofence", "handleEvent: event is null")
        }
    }

    /**
     * Only the first triggering fence is acted on; any others fired in the same event are ignored.
     * The label is the transition text followed by the request id, so entering "FROM_42_A1" gives
     * "HCS Entering ...FROM_42_A1".
     */
    private fun handleTransition(geoFenceTransition: Int, triggerGeo: List<Geofence>): String {
        val requestId = triggerGeo[0].requestId
        var msg: String = when (geoFenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                Log.d("hcs_geofence", "Entering Geofence:$requestId")
                checkEnterLocation(requestId)
                "HCS Entering ..."
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                Log.d("hcs_geofence", "Exiting Geofence:$requestId")
                checkLeaveLocation(requestId)
                "HCS Exiting ...."
            }
            else -> {
                // Any transition other than enter or exit, such as dwell, is only logged.
                Log.d("hcs_geofence", "within Geofence area:$requestId")
                "No transition"
            }
        }
        msg += requestId
        return msg

    }

    private fun checkEnterLocation(requestId: String) {
        try {
            // A request id such as "FROM_42_A1" splits into kind "FROM", job id 42 and reference
            // "A1", which fills the notification text. If the id has fewer than three parts, the
            // IndexOutOfBoundsException is caught below.
            val list = requestId.split("_")
            if (list[0].isNotEmpty()) {
                val currentJobId = list[1].toInt()

                // Notifications go only to jobs that are among the user's current job ids; for any
                // other job the else branch removes its fences and alarm.
                if (userManager.getCurrentJobIds() != null && userManager.getCurrentJobIds()!!.ids.contains(
                        currentJobId
                    )
                ) {
                    val geoData = constantDataManager.getGeofenceInfo(currentJobId)
                    Log.d("hcs_geofence", "get geo data: " + Gson().toJson(geoData))
                    // The "FROM" test runs before the "TO" test, so a kind that contains both
                    // strings takes this branch.
                    if (list[0].contains("FROM")) {
                        Log.d("hcs_geofence", "from-->" + list[0] + "," + currentJobId + ",ref->" + list[2])
                        if (geoData != null) {
                            Log.d("hcs_geofence", "checkEnterLocation: geoData != null")
                            // Notifies only for an acknowledged job whose pickup arrival flag is
                            // still false. A null flag throws NullPointerException, which the
                            // catch below swallows.
                            if(geoData.jobStatus == JobStatus.Acknowledged.entityId && !geoData.isArrivedFrom!!){
                                Log.d("hcs_geofence", "checkEnterLocation: geoData != null show noti")

                                NotificationHelper.showStartTripNotification(
                                    this,
                                    getString(R.string.geofence_enter_notification_body, list[2]),
                                    currentJobId,list[2]
                                )

                                constantDataManager.setJobAlarmEnabled(currentJobId, true)
                            }
                        } else {
                            // When nothing is stored yet, the first entry notifies and saves the
                            // status as Acknowledged with the arrival flag true. Later FROM
                            // entries for the job then fail the flag test above and show nothing.
                            Log.d("hcs_geofence", "checkEnterLocation: geoData == null")
                            NotificationHelper.showStartTripNotification(
                                this,
                                getString(
                                    R.string.geofence_enter_notification_body,
                                    list[2]
                                ),
                                currentJobId,
                                list[2]
                            )

                            constantDataManager.saveGeofenceInfo(
                                GeofenceInfo(
                                    currentJobId,
                                    list[2],
                                    JobStatus.Acknowledged.entityId,
                                    true
                                )
                            )
                        }

                        // geoData is the snapshot read before this delay. After 7 minutes the
                        // collect reminder depends on that old value, so nothing is shown when the
                        // entry began with no stored info. The coroutine runs in GlobalScope,
                        // which does not follow the service's lifetime.
                        GlobalScope.launch(Dispatchers.IO) {
                            Log.d("hcs_geofence", "Timer started")
                            delay(TimeUnit.MINUTES.toMillis(7))
                            if (geoData != null && geoData.jobStatus == JobStatus.Acknowledged.entityId) {
                                NotificationHelper.showJobNotification(
                                    this@GeofenceJobIntentService,
                                    getString(R.string.geofence_collect_container, list[2]),
                                    currentJobId
                                )
                            }
                        }

                    } else if (list[0].contains("TO")) {
                        Log.d("hcs_geofence", "to--> checkEnterLocation " + list[0] + "," + currentJobId + ",,ref->" + list[2])
                        // An entry at the destination fence notifies only after the pickup arrival
                        // flag is set while the job is still acknowledged.
                        if (geoData != null && geoData.jobStatus == JobStatus.Acknowledged.entityId && geoData.isArrivedFrom!!) {
                            NotificationHelper.showStartTripNotification(
                                this,
                                resources.getString(
                                    R.string.geofence_enter_notification_body,
                                    list[2]
                                ),
                                currentJobId,
                                list[2]
                            )
                        }
                    }
                } else {
                    // The job is no longer current, so its fences stop being watched and its alarm
                    // record is dropped.
                    GeofenceManager.removeGeofences(this, geofencingClient, currentJobId)
                    constantDataManager.removeJobAlarm(currentJobId)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    private fun checkLeaveLocation(requestId: String) {
        try {
            val list = requestId.split("_")
            // FROM_id_from
            if (list[0].isNotEmpty()) {
                val currentJobId = list[1].toInt()
                Log.d("hcs_geofence", "to--> checkLeaveLocation " + list[0] + "," + currentJobId + ",,ref->" + list[2])
                if (userManager.getCurrentJobIds() != null && userManager.getCurrentJobIds()!!.ids.contains(currentJobId)) {
                    // Only exits from "TO" fences can notify; exits from "FROM" fences for a
                    // current job do nothing beyond the log.
                    if (list[0].contains("TO")) {
                        val geoData = constantDataManager.getGeofenceInfo(currentJobId)
                        Log.d("hcs_geofence", "get geo data: " + Gson().toJson(geoData))
                        // Leaving the destination notifies only while the job is ongoing and
                        // pickup arrival was recorded.
                        if (geoData != null && geoData.jobStatus == JobStatus.OnGoing.entityId && geoData.isArrivedFrom!!) {
                            // The string resource is parsed as HTML and later flattened with
                            // toString, so tags are removed and only plain text reaches the dialog
                            // notification. The flag overload exists only from API 24.
                            val msg: Spanned =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(
                                        resources.getString(
                                            R.string.geofence_leave_notification_body,
                                            list[2]
                                        ), Html.FROM_HTML_MODE_LEGACY
                                    )
                                } else {
                                    Html.fromHtml(
                                        resources.getString(
                                            R.string.geofence_leave_notification_body, list[2]
                                        )
                                    )

                                }
                            NotificationHelper.showDialogNotification(
                                this, msg.toString(), currentJobId
                            )
                        }
                    }

                } else {
                    GeofenceManager.removeGeofences(this, geofencingClient, currentJobId)
                    constantDataManager.removeJobAlarm(currentJobId)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Injection follows super.onCreate and comes before any onHandleWork call uses the
        // injected fields.
        AndroidInjection.inject(this)
    }
}
