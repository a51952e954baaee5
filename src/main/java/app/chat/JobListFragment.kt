package app.chat

import android.util.Log
import app.permission.PermissionRequest
import com.zenlenix.hcs.entity.CurrentJobIDs
import com.zenlenix.hcs.entity.GeofenceInfo
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.view.activity.NoVehicleAssignedDialog
import io.zenlenix.thailand.dms.prod.R

class JobListFragment {

    // 2. Register Geofence
    private fun registerGeofence(jobs: List<NewJobListItem>) {
        // Only Acknowledged jobs are handled here and OnGoing jobs in the second loop. Jobs in
        // other states get no geofence and no stored record, but they still go into the saved job
        // ids below.
        val acceptedJobs = jobs.filter { it.status == JobStatus.Acknowledged }
        Log.d("hcs_geofence","acknowledged job size:"+acceptedJobs.size)
        // 2.1 Register Geofence for locationFrom and LocationTo for acceptedJobs
        for (job in acceptedJobs) {

            // A point counts as missing when either coordinate is exactly 0.0. So a location on
            // the equator or the prime meridian gets no geofence.
            val isLocationFromAvailable =
                (job.locationFromLatitude != 0.0 && job.locationFromLongitude != 0.0)
            val isLocationToAvailable =
                (job.locationToLatitude != 0.0 && job.locationToLongitude != 0.0)

            if (isLocationFromAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: locationFromLatitude ${job.locationFromLatitude} , locationFromLongitude ${job.locationFromLongitude}"
                )
                // The from and to requests share the job id but get ids from separate string
                // resources, so each job can hold two distinct geofences.
                addGeofenceFor(
                    job.id,
                    getString(R.string.geofence_from_id, job.id.toString(), job.jobCode),
                    job.locationFromLatitude,
                    job.locationFromLongitude
                )
            }
            if (isLocationToAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: locationToLatitude ${job.locationToLatitude} , locationToLongitude ${job.locationToLongitude}"
                )
                addGeofenceFor(
                    job.id,
                    getString(R.string.geofence_to_id, job.id.toString(), job.jobCode),
                    job.locationToLatitude,
                    job.locationToLongitude
                )
            }
            // Keeps one stored record per job id. An existing record only has its status changed
            // and keeps its flag. A new record is created with the flag false here and true for
            // ongoing jobs.
            val fromTriggeredGeofence = constantDataManager.findGeofenceByJobId(job.id)
            if (fromTriggeredGeofence != null) {
                // update
                constantDataManager.updateGeofenceStatus(
                    JobStatus.Acknowledged.entityId,
                    job.id
                )
            } else {
                // create
                val geofencesData = GeofenceInfo(
                    job.id,
                    job.jobCode,
                    JobStatus.Acknowledged.entityId,

                    false
                )
                constantDataManager.insertGeofence(geofencesData)
            }
        }
        // 2.2 Register Geofence for locationFrom and LocationTo for onGoing
        val onGoingJobs = jobs.filter { it.status == JobStatus.OnGoing }

        for (job in onGoingJobs) {
            val isLocationFromAvailable =
                (job.locationFromLatitude != 0.0 && job.locationFromLongitude != 0.0)
            val isLocationToAvailable =
                (job.locationToLatitude != 0.0 && job.locationToLongitude != 0.0)

            if (isLocationFromAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: ongoing locationFromLatitude ${job.locationFromLatitude} , locationFromLongitude ${job.locationFromLongitude}"
                )
                addGeofenceFor(
                    job.id,
                    getString(R.string.geofence_from_id, job.id.toString(), job.jobCode),
                    job.locationFromLatitude,
                    job.locationFromLongitude
                )
            }
            if (isLocationToAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: ongoing locationToLatitude ${job.locationToLatitude} , locationToLongitude ${job.locationToLongitude}"
                )
                addGeofenceFor(
                    job.id,
                    getString(R.string.geofence_to_id, job.id.toString(), job.jobCode),
                    job.locationToLatitude,
                    job.locationToLongitude
                )
            }
            val fromTriggeredGeofence = constantDataManager.findGeofenceByJobId(job.id)
            if(fromTriggeredGeofence!=null){
                // Moves an existing record to OnGoing. Its boolean flag stays as it was first
                // inserted.
                constantDataManager.updateGeofenceStatus(JobStatus.OnGoing.entityId, job.id)
            }
            else{
                val geofencesData = GeofenceInfo(
                    job.id,
                    job.jobCode,
                    JobStatus.OnGoing.entityId,
                    true
                )
                constantDataManager.insertGeofence(geofencesData)
            }
        }

        // Rebuilt on every call from all jobs passed in, whatever their status, so ids from an
        // earlier call do not linger.
        geofenceIds.clear()
        for(job in jobs){
            geofenceIds.add(job.id)
        }
        userManager.saveCurrentJobIds(CurrentJobIDs(geofenceIds))
    }

    private class NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    /**
     * The permission result is ignored. The location dialog is shown whatever the outcome.
     */
    private class ReloadOnResultAction(private val fragment: JobListFragment) : (PermissionRequest) -> Unit {
        override fun invoke(result: PermissionRequest) {
            showServiceLocationDialogFor(fragment)
        }
    }

    /**
     * The returned list is ignored, with the same dialog shown in every case.
     */
    private class ReloadOnListAction(private val fragment: JobListFragment) : (List<String>) -> Unit {
        override fun invoke(result: List<String>) {
            showServiceLocationDialogFor(fragment)
        }
    }

    private class NoOpAction2 : () -> Unit {
        override fun invoke() {}
    }

    private class ReloadOnResultAction2(private val fragment: JobListFragment) : (PermissionRequest) -> Unit {
        override fun invoke(result: PermissionRequest) {
            showServiceLocationDialogFor(fragment)
        }
    }

    private class ReloadOnListAction2(private val fragment: JobListFragment) : (List<String>) -> Unit {
        override fun invoke(result: List<String>) {
            showServiceLocationDialogFor(fragment)
        }
    }

    /**
     * Refresh is marked pending only when showSettingsOnDeny is false. When it is true, dismissal
     * does nothing here.
     */
    private class NoVehicleDialogCallback(
        private val showSettingsOnDeny: Boolean,
        private val fragment: JobListFragment
    ) : NoVehicleAssignedDialog.DismissListener {
        override fun onDismiss() {
            if (!showSettingsOnDeny) {
                setRefreshPending(fragment, true)
            }
        }
    }

}
