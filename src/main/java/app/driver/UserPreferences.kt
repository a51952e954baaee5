/*
 * Implements UserPrefs over the injected "pref_user_manager" SharedPreferences. Flags, counters
 * and strings are stored directly, while the driver profile, app version, job ids, order
 * validation and double-mount job list are stored as Gson JSON. Each getter supplies its own
 * default when its key is absent, and every write uses apply. Accessors are linked by the key
 * constant they share, not by their names: for example, getCompanyId reads the value that
 * setRetryCount writes. Per-job entries use the job id string itself as the key, next to the fixed
 * keys, and clearSession removes only five keys.
 */
package app.driver

import android.content.SharedPreferences
import android.util.Log
import app.network.UserPrefs
import app.ui.ext.md5
import com.google.gson.Gson
import com.zenlenix.hcs.entity.AppVersion
import com.zenlenix.hcs.entity.CurrentJobIDs
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.OrderValidate
import com.zenlenix.hcs.entity.request.LocationBody
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Named

internal class UserPreferences @Inject constructor(@Named("pref_user_manager") private val prefs: SharedPreferences,
                                                   private val gson: Gson) : UserPrefs {

    companion object {
        private const val KEY_HAS_DOUBLE_MOUNT = "KEY_HAS_DOUBLE_MOUNT"
        private const val KEY_APP_VERSION = "KEY_APP_VERSION"
        private const val KEY_BOARD_FIRST = " KEY_BOARD_FIRST"
        private const val KEY_PRIME_MOVER = "KEY_PRIME_MOVER"
        private const val KEY_TRAILER_NO = "KEY_TRAILER_NO"
        private const val KEY_MD5 = "KEY_MD5"
        private const val KEY_SHOW_DIALOG = "KEY_SHOW_DIALOG"
        private const val KEY_PROFILE = "KEY_PROFILE"
        private const val KEY_FIRST_ON_GOING = "KEY_FIRST_ON_GOING"
        private const val KEY_CURRENT_ON_GOING = "KEY_CURRENT_ON_GOING"
        private const val KEY_CHECK_SHIFT_ONOFF = "KEY_CHECK_SHIFT_ONOFF"
        private const val KEY_TTA_PAS_MESSAGE_STATUS = "KEY_TTA_PAS_MESSAGE_STATUS"
        private const val KEY_USER_SIGNED_IN = "KEY_USER_SIGNED_IN"
        private const val KEY_PERMISSION_DIALOG = "KEY_PERMISSION_DIALOG"
        private const val KEY_LAUNCH_PERMISSION = "KEY_LAUNCH_PERMISSION"
        private const val KEY_DESTINATION_LAT_LONG = "KEY_DESTINATION_LAT_LONG"
        private const val KEY_DRIVER_LAT_LONG = "KEY_DRIVER_LAT_LONG"
        private const val KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE"
        private const val KEY_COUNTRY_NAME = "KEY_COUNTRY_NAME"
        private const val KEY_COMPANY_ID = "KEY_COMPANY_ID"
        private const val KEY_COMPANY_NAME = "KEY_COMPANY_NAME"
        private const val KEY_TIME = "KEY_TIME"
        private const val KEY_BIOMETRIC = "KEY_BIOMETRIC"
        private const val KEY_DOUBLE_MOUNT = "KEY_DOUBLE_MOUNT"
        private const val KEY_DOUBLE_MOUNT_JOBS = "KEY_DOUBLE_MOUNT_JOBS"

        private const val CURRENT_JOB_IDS = "CURRENT_JOB_IDS"
        private const val LATEST_VERSION_CODE = "LATEST_VERSION_CODE"
        private const val IS_FORCE_VERSION_UPDATE = "IS_FORCE_VERSION_UPDATE"
        private const val IS_SHOWN_UPDATE_DIALOG = "IS_SHOWN_UPDATE_DIALOG"
        private const val IS_USER_CANCEL_UPDATE = "IS_USER_CANCEL_UPDATE"
    }

    /**
     * Reads the int under KEY_COMPANY_ID, which setJobCount writes; this is 0 when unset and is
     * not part of UserPrefs.
     */
    val jobCount: Int
        get() {
            return prefs.getInt(KEY_COMPANY_ID, 0)
        }
    override fun setJobCount(jobCount: Int) {
            prefs.edit().putInt(KEY_COMPANY_ID, jobCount).apply()
        }

    /**
     * Reads LATEST_VERSION_CODE, which setRetryCount writes. getVersionCode returns this same
     * value, so the two getters always agree, and both give 0 when unset.
     */
    override fun getCompanyId(): Int {
            return prefs.getInt(LATEST_VERSION_CODE, 0)
        }
    override fun getVersionCode(): Int = getCompanyId()
    override fun setRetryCount(companyId: Int) {
            prefs.edit().putInt(LATEST_VERSION_CODE, companyId).apply()
        }

    /**
     * Returns -1 until setTenantId stores a value under KEY_COUNTRY_CODE.
     */
    override fun getNotificationCount(): Int {
            return prefs.getInt(KEY_COUNTRY_CODE, -1)
        }
    override fun setTenantId(notificationCount: Int) {
            prefs.edit().putInt(KEY_COUNTRY_CODE, notificationCount).apply()
        }

    /**
     * Reads the string that setPrimeMover stores under KEY_TRAILER_NO; clearSession does not
     * remove it.
     */
    override fun getDriverName(): String? {
            return prefs.getString(KEY_TRAILER_NO, null)
        }
    override fun setPrimeMover(primeMover: String?) {
            prefs.edit().putString(KEY_TRAILER_NO, primeMover).apply()
        }
    /**
     * Reads the string that setPrimeMoverNo stores; clearSession removes this key, so this returns
     * null afterwards.
     */
    override fun getDeviceId(): String? {
            return prefs.getString(KEY_PRIME_MOVER, null)
        }
    override fun setPrimeMoverNo(primeMoverNo: String?) {
            prefs.edit().putString(KEY_PRIME_MOVER, primeMoverNo).apply()
        }

    /**
     * Backed by KEY_BOARD_FIRST, this is false until setAlarmEnabled stores true.
     */
    override fun isAlarmEnabled(): Boolean {
            return prefs.getBoolean(KEY_BOARD_FIRST, false)
        }
    override fun setAlarmEnabled(alarmEnabled: Boolean) {
            prefs.edit().putBoolean(KEY_BOARD_FIRST, alarmEnabled).apply()
        }

    /**
     * Reads what setPhoneNumber stores, and returns an empty string rather than null when nothing
     * is stored.
     */
    override fun getSessionKey(): String? {
            return prefs.getString(KEY_COMPANY_NAME, "")
        }

    /**
     * Backed by KEY_FIRST_ON_GOING, which clearSession leaves in place, so this stays true after
     * clearSession until setSignedIn(false) is called.
     */
    override fun isSignedIn(): Boolean {
            return prefs.getBoolean(KEY_FIRST_ON_GOING, false)
        }
    fun setSignedIn(status: Boolean) {
            prefs.edit().putBoolean(KEY_FIRST_ON_GOING, status).apply()
        }

    /**
     * Backed by KEY_USER_SIGNED_IN, which clearSession removes, so clearSession resets this to
     * false.
     */
    override fun isTrackingEnabled(): Boolean {
            return prefs.getBoolean(KEY_USER_SIGNED_IN, false)
        }
    override fun setTrackingEnabled(isTrackingEnabled: Boolean) {
            prefs.edit().putBoolean(KEY_USER_SIGNED_IN, isTrackingEnabled).apply()
        }
    override fun isJobActive(): Boolean {
            return prefs.getBoolean(KEY_BIOMETRIC, false)
        }
    override fun setJobActive(isJobActive: Boolean) {
            prefs.edit().putBoolean(KEY_BIOMETRIC, isJobActive).apply()
        }

    /**
     * Defaults to true, so notifications count as enabled until false is stored.
     */
    override fun isNotificationsEnabled(): Boolean {
            return prefs.getBoolean(KEY_LAUNCH_PERMISSION, true)
        }

    override fun setNotifications(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_LAUNCH_PERMISSION, enabled).apply()
    }

    /**
     * Removes the entry whose key is the given string and writes nothing. removeJobPosition and
     * removeFirstDoubleKey do the same.
     */
    override fun removeJobAcknowledged(jobId: String) {
        prefs.edit().remove(jobId).apply()
    }

    override fun removeJobPosition(jobId: String) {
        prefs.edit().remove(jobId).apply()
    }

    /**
     * The jobId string is the key itself, in the same file as the fixed keys. getJobPosition
     * returns 1 for a job with no stored position.
     */
    override fun setJobPosition(jobId: String, identity: Int) {
        prefs.edit().putInt(jobId, identity).apply()
    }

    override fun getJobPosition(jobId: String): Int {
        return prefs.getInt(jobId, 1)
    }

    /**
     * Returns what setCompanyName last stored under KEY_MD5, the same value checkPasswordUpdated
     * reads; clearSession leaves it in place.
     */
    override fun getAuthToken(): String? {
            return prefs.getString(KEY_MD5, null)
        }

    override fun removeFirstDoubleKey(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun isLocationAllowed(): Boolean {
            return prefs.getBoolean(KEY_SHOW_DIALOG, false)
        }
    override fun setLocationAllowed(isLocationAllowed: Boolean) {
            prefs.edit().putBoolean(KEY_SHOW_DIALOG, isLocationAllowed).apply()
        }

    /**
     * Returns 0 until setLastSyncTime stores a time.
     */
    override fun getLastSyncTime(): Long {
            return prefs.getLong(KEY_TIME, 0L)
        }
    override fun setLastSyncTime(time: Long) {
            prefs.edit().putLong(KEY_TIME, time).apply()
        }

    override fun getLastLocation(): LocationBody {
            val location = prefs.getString(KEY_DRIVER_LAT_LONG, null)
            // Missing or unreadable stored location falls back to the origin
            return try {
                gson.fromJson(location, LocationBody::class.java)
            } catch (e: Exception) {
                LocationBody(0.0, 0.0, 0.0)
            }

        }

    /**
     * Returns null when no profile is stored, including after clearSession; stored JSON that Gson
     * cannot parse makes fromJson throw instead.
     */
    override fun getDriverProfile(): NewDriverProfileEntity? {
            val profile = prefs.getString(KEY_PROFILE, null)
            return if (profile != null) gson.fromJson(profile, NewDriverProfileEntity::class.java) else null
        }
    /**
     * Backed by KEY_HAS_DOUBLE_MOUNT. setOrderValidate(null) stores the JSON text null, which Gson
     * parses back to null here, so a null value round-trips.
     */
    override fun getOrderValidate(): OrderValidate? {
            val orderValidate = prefs.getString(KEY_HAS_DOUBLE_MOUNT, null)
            return if (orderValidate != null) gson.fromJson(orderValidate, OrderValidate::class.java) else null
        }

    override fun getCurrentJobIds(): CurrentJobIDs? {
            val currentJobIDs = prefs.getString(CURRENT_JOB_IDS, null)
            return if (currentJobIDs != null) gson.fromJson(currentJobIDs, CurrentJobIDs::class.java) else null
        }
    override fun getAppVersion(): AppVersion? {
            val version = prefs.getString(KEY_APP_VERSION, null)
            return if (version != null) gson.fromJson(version, AppVersion::class.java) else null
        }

    override fun setAppVersion(appVersion: AppVersion) {
        prefs.edit().putString(KEY_APP_VERSION, gson.toJson(appVersion)).apply()
    }

    /**
     * Reads the flag that setAutoSync writes under IS_SHOWN_UPDATE_DIALOG; it is false when unset.
     */
    override fun isAutoSync(): Boolean {
            return prefs.getBoolean(IS_SHOWN_UPDATE_DIALOG, false)
        }

    /**
     * Returns true until setUpgradeRequired stores a value under KEY_PERMISSION_DIALOG, and after
     * that returns whatever was stored.
     */
    override fun isFirstLaunch(): Boolean {
            return prefs.getBoolean(KEY_PERMISSION_DIALOG, true)
        }

    /**
     * Shares IS_FORCE_VERSION_UPDATE with setTutorialShown.
     */
    override fun isShiftStarted(): Boolean {
            return prefs.getBoolean(IS_FORCE_VERSION_UPDATE, false)
        }
    /**
     * Reads the flag that setOfflineMode writes; it is false when unset.
     */
    override fun isOffline(): Boolean {
            return prefs.getBoolean(IS_USER_CANCEL_UPDATE, false)
        }

    /**
     * Written by setOnShift and setShiftStarted.
     */
    override fun hasOrders(): Boolean {
            return prefs.getBoolean(KEY_CHECK_SHIFT_ONOFF, false)
        }

    override fun setDriverProfile(profileEntity: NewDriverProfileEntity) {
        prefs.edit().putString(KEY_PROFILE, gson.toJson(profileEntity)).apply()
    }

    override fun setCompanyName(password: String) {
        prefs.edit().putString(KEY_MD5, password).apply()
    }

    override fun setPhoneNumber(name: String) {
        prefs.edit().putString(KEY_COMPANY_NAME, name).apply()
    }

    override fun setCurrentJobIds(currentJobIDs: CurrentJobIDs) {
        prefs.edit().putString(CURRENT_JOB_IDS, gson.toJson(currentJobIDs)).apply()
    }

    override fun setLastLocation(latitude: Double, longitude: Double) {
        // Only latitude and longitude are taken from the caller; the third LocationBody value is
        // always written as 0.0.
        prefs.edit().putString(KEY_DRIVER_LAT_LONG, gson.toJson(LocationBody(latitude, longitude, 00.0))).apply()
    }

    /**
     * Removes every double-quote character from the stored KEY_MD5 string, then compares the
     * result with updatePassword.md5(). For example, a stored "abc" wrapped in quotes is compared
     * as abc. If nothing is stored, the left side is null and the result is false.
     */
    override fun checkPasswordUpdated(updatePassword: String): Boolean {
        return prefs.getString(KEY_MD5, null)?.replace("\"", "") == updatePassword.md5()
    }

    /**
     * A null status is logged and then skipped, so the previous flag, and with it hasOrders, keeps
     * its old value.
     */
    override fun setOnShift(status: Boolean?) {
        Log.e("DD", "store Shift -> $status")
        if (status != null) {
            prefs.edit().putBoolean(KEY_CHECK_SHIFT_ONOFF, status).apply()
        }
    }

    override fun setTutorialShown(isShow: Boolean) {
        prefs.edit().putBoolean(IS_FORCE_VERSION_UPDATE, isShow).apply()
    }

    override fun setRefreshToken(value: String) {
        prefs.edit().putString(KEY_COUNTRY_NAME, value).apply()
    }

    override fun setOfflineMode(offlineMode: Boolean) {
        prefs.edit().putBoolean(IS_USER_CANCEL_UPDATE, offlineMode).apply()
    }

    /**
     * Defaults to true, so a job with no stored entry counts as acknowledged. The bare jobId is
     * the same key that setJobPosition uses for an Int, and calling getBoolean on a key that holds
     * an Int throws ClassCastException, as does the reverse.
     */
    override fun isJobAcknowledged(jobId: String): Boolean {
        return prefs.getBoolean(jobId, true)
    }

    override fun setJobAcknowledged(jobId: String, acknowledged: Boolean) {
        prefs.edit().putBoolean(jobId, acknowledged).apply()
    }

    /**
     * Not part of UserPrefs; this is true until setRequireLocation stores a value.
     */
    val requireLocation: Boolean
        get() {
            return prefs.getBoolean(KEY_CURRENT_ON_GOING, true)
        }

    override fun setRequireLocation(requireLocation: Boolean) {
        prefs.edit().putBoolean(KEY_CURRENT_ON_GOING, requireLocation).apply()
    }

    override fun setAutoSync(autoSync: Boolean) {
        prefs.edit().putBoolean(IS_SHOWN_UPDATE_DIALOG, autoSync).apply()
    }

    override fun setUpgradeRequired(upgradeRequired: Boolean) {
        prefs.edit().putBoolean(KEY_PERMISSION_DIALOG, upgradeRequired).apply()
    }

    override fun setOrderValidate(value: OrderValidate?) {
        prefs.edit().putString(KEY_HAS_DOUBLE_MOUNT, gson.toJson(value)).apply()
    }

    override fun setRegistered(registered: Boolean) {
        prefs.edit().putBoolean(KEY_DOUBLE_MOUNT, registered).apply()
    }

    override fun isRegistered(): Boolean {
        return prefs.getBoolean(KEY_DOUBLE_MOUNT, false)
    }

    // The shift on/off flag that hasOrders reads.
    override fun setShiftStarted(shiftStarted: Boolean) {
        // The call goes through setOnShift, so the value is logged; since it is never null, it is
        // always written.
        setOnShift(shiftStarted)
    }

    /**
     * Stored as a JSON array. The TypeToken gives Gson the generic list type, so elements come
     * back as NewJobListItem rather than maps. Assigning null writes the JSON text null, which
     * reads back as null.
     */
    override var doubleMountJobs: MutableList<NewJobListItem>?
        get() {
            val jobs = prefs.getString(KEY_DOUBLE_MOUNT_JOBS, null)
            return if (jobs != null) gson.fromJson(jobs, object : TypeToken<MutableList<NewJobListItem>>() {}.type) else null
        }
        set(jobs) {
            prefs.edit().putString(KEY_DOUBLE_MOUNT_JOBS, gson.toJson(jobs)).apply()
        }

    /**
     * Removes only these five keys. The isSignedIn flag, the KEY_MD5 value, the KEY_TRAILER_NO
     * string, the stored job ids and the per-job entries all keep their values.
     */
    override fun clearSession() {
        prefs.edit().remove(KEY_PRIME_MOVER)
                .remove(KEY_PROFILE)
                .remove(KEY_USER_SIGNED_IN)
                .remove(KEY_DESTINATION_LAT_LONG)
                .remove(KEY_TTA_PAS_MESSAGE_STATUS).apply()
    }

}
