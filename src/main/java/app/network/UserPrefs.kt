/*
 * Declares the locally stored session and driver settings: sign-in and registration flags, the
 * driver profile and company data, tokens and device identifiers, and the shift, tracking, alarm
 * and notification switches. It also covers job positions and acknowledgements keyed by job id,
 * the sync time, the app version and the last location. The extension properties at the end let
 * callers read four of the getters as properties.
 */
package app.network

import com.zenlenix.hcs.entity.AppVersion
import com.zenlenix.hcs.entity.CurrentJobIDs
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.OrderValidate
import com.zenlenix.hcs.entity.request.LocationBody
import com.zenlenix.hcs.ui.model.NewJobListItem

/**
 * Getters of values that may never have been set (profile, vehicle numbers, tokens, stored JSON)
 * return null then.
 */
interface UserPrefs {
 fun removeJobAcknowledged(jobId: String)
 fun setCompanyName(companyName: String)
 fun isSignedIn(): Boolean
 fun setTenantId(tenantId: Int)
 fun getDriverName(): String?
 fun getCompanyId(): Int
 fun getDriverProfile(): NewDriverProfileEntity?
 fun isRegistered(): Boolean
 fun setRegistered(isRegistered: Boolean)
 /**
  * JobRepository.updateShift writes the profile back here after changing isOnShift.
  */
 fun setDriverProfile(driverProfileEntity: NewDriverProfileEntity)
 fun setPhoneNumber(phoneNumber: String)
 fun getAuthToken(): String?
 fun removeFirstDoubleKey(key: String)
 fun setRefreshToken(refreshToken: String)
 fun isOffline(): Boolean
 fun setOfflineMode(isOffline: Boolean)
 fun getSessionKey(): String?
 fun getDeviceId(): String?
 fun setJobPosition(jobId: String, position: Int)
 fun isAutoSync(): Boolean
 fun setAutoSync(enabled: Boolean)
 fun setCurrentJobIds(currentJobIds: CurrentJobIDs)
 fun getCurrentJobIds(): CurrentJobIDs?
 /**
  * This accepts null, and getOrderValidate returns null when nothing is stored.
  */
 fun setOrderValidate(orderValidate: OrderValidate?)
 fun getOrderValidate(): OrderValidate?
 fun setLastSyncTime(time: Long)
 fun getLastSyncTime(): Long
 fun setAppVersion(version: AppVersion)
 fun getAppVersion(): AppVersion?
 fun isFirstLaunch(): Boolean
 fun setTutorialShown(hasShown: Boolean)
 /**
  * Takes the job id as a String, as do the other per-job position and acknowledgement methods.
  */
 fun getJobPosition(jobId: String): Int
 /**
  * Both this and setPrimeMover take nullable strings; JobRepository.updateShift passes them values
  * read from the stored profile.
  */
 fun setPrimeMoverNo(primeMoverNo: String?)
 fun removeJobPosition(jobId: String)
 fun getVersionCode(): Int
 fun setJobCount(jobCount: Int)
 fun setUpgradeRequired(required: Boolean)
 fun hasOrders(): Boolean
 fun setPrimeMover(primeMover: String?)
 fun clearSession()
 fun setRequireLocation(required: Boolean)
 fun isLocationAllowed(): Boolean
 fun isTrackingEnabled(): Boolean
 fun setTrackingEnabled(trackingEnabled: Boolean)
 fun setLastLocation(lat: Double, lng: Double)
 /**
  * This getter returns a non-null LocationBody.
  */
 fun getLastLocation(): LocationBody
 fun isNotificationsEnabled(): Boolean
 fun setNotifications(enabled: Boolean)
 fun isShiftStarted(): Boolean
 fun setShiftStarted(shiftStarted: Boolean)
 fun setLocationAllowed(allowed: Boolean)
 fun isAlarmEnabled() : Boolean
 fun setAlarmEnabled( enabled: Boolean)
 fun getNotificationCount(): Int
 fun setRetryCount(retryCount: Int)
 fun isJobActive(): Boolean
 fun setJobActive(active: Boolean)
 /**
  * Takes a nullable Boolean, unlike setShiftStarted.
  */
 fun setOnShift(status: Boolean?)
 fun isJobAcknowledged(jobId: String): Boolean
 fun setJobAcknowledged(jobId: String, acknowledged: Boolean)
 fun checkPasswordUpdated(updatePassword: String): Boolean
 /**
  * A read-write property rather than a getter and setter pair, and it accepts null.
  */
 var doubleMountJobs: MutableList<NewJobListItem>?
}

// Property forms of getters that most callers read as properties.
val UserPrefs.driverProfile get() = getDriverProfile()
/**
 * These property forms call their getter on every read, so nothing is cached and each read returns
 * whatever the getter returns at that moment.
 */
val UserPrefs.deviceId get() = getDeviceId()
val UserPrefs.driverName get() = getDriverName()
val UserPrefs.lastLocation get() = getLastLocation()
