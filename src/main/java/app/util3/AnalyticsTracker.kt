/*
 * Sends app events to Mixpanel. Every tracking call takes the MixpanelAPI instance as a nullable
 * argument, so a null instance drops the event without error. Event properties are built as a
 * JSONObject, and any null string is stored as an empty string. The helpers differ in how they
 * handle a JSONException: some rethrow it as a RuntimeException, and one only prints it.
 */
package app.util3

import android.content.Context
import com.zenlenix.hcs.entity.JobStatus
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONException
import org.json.JSONObject

object AnalyticsTracker {
    /**
     * Returns the instance the Mixpanel library keeps for this context and token; callers pass it
     * into the track functions below.
     */
    fun getMixpanel(context: Context): MixpanelAPI {
        return MixpanelAPI.getInstance(
            context,
            "YOUR_MIXPANEL_TOKEN"
        )
    }

    /**
     * Sends eventName with job_type, trip_type and received_at properties; a JSON error is
     * rethrown as an unchecked RuntimeException.
     */
    fun trackJobReceived(
        analyticsTracker: MixpanelAPI?,
        eventName: String,
        jobTypeName: String?,
        tripTypeName: String?,
        fixTime: String?
    ) {
        try {
            val props = JSONObject()
            props.put("job_type", jobTypeName ?: "")
            props.put("trip_type", tripTypeName ?: "")
            props.put("received_at", fixTime ?: "")
            analyticsTracker?.track(eventName, props)
        } catch (e: JSONException) {
            throw RuntimeException(" mix panel track Json error ")
        }
    }

    fun trackEvent(analyticsTracker: MixpanelAPI?, eventName: String) {
        analyticsTracker?.track(eventName)
    }

    /**
     * Sends the same properties as trackJobReceived plus completed_at, with the same rethrow on
     * JSON errors.
     */
    fun trackJobCompleted(
        analyticsTracker: MixpanelAPI?,
        eventName: String,
        jobTypeName: String?,
        tripTypeName: String?,
        fixTime: String?,
        completeTime: String?
    ) {
        try {
            val props = JSONObject()
            props.put("job_type", jobTypeName ?: "")
            props.put("trip_type", tripTypeName ?: "")
            props.put("received_at", fixTime ?: "")
            props.put("completed_at", completeTime ?: "")
            analyticsTracker?.track(eventName, props)
        } catch (e: JSONException) {
            throw RuntimeException(" mix panel track Json error ")
        }
    }

    /**
     * Pushes queued events to the server now instead of waiting for the library's own periodic
     * upload.
     */
    fun flush(analyticsTracker: MixpanelAPI?) {
        analyticsTracker?.flush()
    }

    /**
     * On a JSON error the event is still sent without properties and then the exception is
     * rethrown; an UninitializedPropertyAccessException only sends the bare event and returns
     * normally.
     */
    fun trackGeofenceStatus(analyticsTracker: MixpanelAPI?, status: String?) {
        try {
            val props = JSONObject()
            props.put("status", status ?: "")
            analyticsTracker?.track("geofence_status",props)
        } catch (error: JSONException) {
            analyticsTracker?.track("geofence_status")
            throw RuntimeException(" mix panel track Json error ")
        } catch (error: UninitializedPropertyAccessException) {
            analyticsTracker?.track("geofence_status")
        }
    }

    /**
     * Unlike the geofence and page helpers, a JSON error here is printed, the bare event is sent,
     * and no exception escapes.
     */
    fun trackServiceRequest(analyticsTracker: MixpanelAPI?,  service_type: String?) {
        try {
            val props = JSONObject()
            props.put("service_type",service_type ?: "")
            analyticsTracker?.track("service_request_sent",props)
        } catch (error: JSONException) {
            error.printStackTrace()
            analyticsTracker?.track("service_request_sent")
        }
    }

    /**
     * Handles errors like trackGeofenceStatus: bare event plus rethrow on JSON errors, bare event
     * only on an uninitialized property.
     */
    fun trackPageView(analyticsTracker: MixpanelAPI?, page: String?) {
        try {
            val props = JSONObject()
            props.put("page",page ?: "")
            analyticsTracker?.track("view_page",props)
        } catch (error: JSONException) {
            analyticsTracker?.track("view_page")
            throw RuntimeException(" mix panel track Json error ")
        } catch (error: UninitializedPropertyAccessException) {
            analyticsTracker?.track("view_page")
        }
    }

    /**
     * Only Sent (assigned to the driver) and Broadcasted have their own names; every other status is reported as
     * "assigned".
     */
    fun jobStatusName(jobStatus: JobStatus): String {
        return when (jobStatus) {
            JobStatus.Sent -> {
                "assigned"
            }

            JobStatus.Broadcasted -> {
                "broadcasted"
            }

            else -> {
                "assigned"
            }
        }
    }

}
