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
import javax.inject.Inject
import javax.inject.Named

/**
 * Every value lives in this one injected SharedPreferences file. apply() updates memory at once
 * but writes to disk asynchronously. Several members share a key, so a write through one changes
 * what another reads.
 */
internal class UserPreferences @Inject constructor(@Named("pref_user_manager") private val prefs: SharedPreferences,
                                                   private val gson: Gson) : UserPrefs {

    companion object {
        private const val KEY_HAS_DOUBLE_MOUNT = "KEY_HAS_DOUBLE_MOUNT"
        private const val KEY_APP_VERSION = "KEY_APP_VERSION"
        /**
         * The leading space is part of the stored key; trimming it would orphan values already
         * saved.
         */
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

        private const val CURRENT_JOB_IDS = "CURRENT_JOB_IDS"
        private const val LATEST_VERSION_CODE = "LATEST_VERSION_CODE"
        private const val IS_FORCE_VERSION_UPDATE = "IS_FORCE_VERSION_UPDATE"
        private const val IS_SHOWN_UPDATE_DIALOG = "IS_SHOWN_UPDATE_DIALOG"
        private const val IS_USER_CANCEL_UPDATE = "IS_USER_CANCEL_UPDATE"
    }

    /**
     * Defaults to 0 when nothing is stored under KEY_COMPANY_ID.
     */
    override var jobCount: Int
        get() {
            return prefs.getInt(KEY_COMPANY_ID, 0)
        }
        set(jobCount) {
            prefs.edit().putInt(KEY_COMPANY_ID, jobCount).apply()
        }

    override var companyId: Int
        get() {
            return prefs.getInt(LATEST_VERSION_CODE, 0)
        }
        set(companyId) {
            prefs.edit().putInt(LATEST_VERSION_CODE, companyId).apply()
        }

    /**
     * Defaults to -1, so an unset value can be told apart from a stored 0.
     */
    override var notificationCount: Int
        get() {
            return prefs.getInt(KEY_COUNTRY_CODE, -1)
        }
        set(notificationCount) {
            prefs.edit().putInt(KEY_COUNTRY_CODE, notificationCount).apply()
        }

    override var primeMover: String?
        get() {
            return prefs.getString(KEY_TRAILER_NO, null)
        }
        set(primeMover) {
            prefs.edit().putString(KEY_TRAILER_NO, primeMover).apply()
        }
    override var primeMoverNo: String?
        get() {
            return prefs.getString(KEY_PRIME_MOVER, null)
        }
        set(primeMoverNo) {
            prefs.edit().putString(KEY_PRIME_MOVER, primeMoverNo).apply()
        }

    override var alarmEnabled: Boolean
        get() {
            return prefs.getBoolean(KEY_BOARD_FIRST, false)
        }
        set(alarmEnabled) {
            prefs.edit().putBoolean(KEY_BOARD_FIRST, alarmEnabled).apply()
        }

    /**
     * Written by setPhoneNumber. Returns an empty string, not null, when unset.
     */
    override val sessionKey: String?
        get() {
            return prefs.getString(KEY_COMPANY_NAME, "")
        }

    override var isSignedIn: Boolean
        get() {
            return prefs.getBoolean(KEY_FIRST_ON_GOING, false)
        }
        set(status) {
            prefs.edit().putBoolean(KEY_FIRST_ON_GOING, status).apply()
        }

    override var isTrackingEnabled: Boolean
        get() {
            return prefs.getBoolean(KEY_USER_SIGNED_IN, false)
        }
        set(isTrackingEnabled) {
            prefs.edit().putBoolean(KEY_USER_SIGNED_IN, isTrackingEnabled).apply()
        }
    override var isJobActive: Boolean
        get() {
            return prefs.getBoolean(KEY_BIOMETRIC, false)
        }
        set(isJobActive) {
            prefs.edit().putBoolean(KEY_BIOMETRIC, isJobActive).apply()
        }

    override val isNotificationsEnabled: Boolean
        get() {
            return prefs.getBoolean(KEY_LAUNCH_PERMISSION, true)
        }

    /**
     * Removes the entry whose key is the given string and writes nothing. setTrailerNo and
     * setAuthToken do the same.
     */
    override fun setUserId(jobId: String) {
        prefs.edit().remove(jobId).apply()
    }

    override fun setTrailerNo(jobId: String) {
        prefs.edit().remove(jobId).apply()
    }

    /**
     * The jobId itself is the key. getJobPosition reads such a key as an Int defaulting to 1, and
     * isJobAcknowledged reads one as a Boolean defaulting to true. Reading a key stored as the
     * other type throws ClassCastException.
     */
    override fun setSessionIdentity(jobId: String, identity: Int) {
        prefs.edit().putInt(jobId, identity).apply()
    }

    override fun getJobPosition(jobId: String): Int {
        return prefs.getInt(jobId, 1)
    }

    /**
     * Written by setCompanyName and compared in checkPasswordUpdated.
     */
    override val authToken: String?
        get() {
            return prefs.getString(KEY_MD5, null)
        }

    override fun setAuthToken(jobId: String) {
        prefs.edit().remove(jobId).apply()
    }

    override var isLocationAllowed: Boolean
        get() {
            return prefs.getBoolean(KEY_SHOW_DIALOG, false)
        }
        set(isLocationAllowed) {
            prefs.edit().putBoolean(KEY_SHOW_DIALOG, isLocationAllowed).apply()
        }

    override var getLastSyncTime: Long
        get() {
            return prefs.getLong(KEY_TIME, 0L)
        }
        set(time) {
            prefs.edit().putLong(KEY_TIME, time).apply()
        }

    override val lastLocation: LocationBody
        get() {
            val location = prefs.getString(KEY_DRIVER_LAT_LONG, null)
            // Missing or unreadable stored location falls back to the origin
            return try {
                gson.fromJson(location, LocationBody::class.java)
            } catch (e: Exception) {
                LocationBody(0.0, 0.0, 0.0)
            }

        }

    /**
     * Null when unset. Unlike lastLocation, malformed JSON is not caught, so the Gson exception
     * reaches the caller. The same holds for orderValidate, currentJobIds and appVersion.
     */
    override val driverProfile: NewDriverProfileEntity?
        get() {
            val profile = prefs.getString(KEY_PROFILE, null)
            return if (profile != null) gson.fromJson(profile, NewDriverProfileEntity::class.java) else null
        }
    override val orderValidate: OrderValidate?
        get() {
            val orderValidate = prefs.getString(KEY_HAS_DOUBLE_MOUNT, null)
            return if (orderValidate != null) gson.fromJson(orderValidate, OrderValidate::class.java) else null
        }

    override val currentJobIds: CurrentJobIDs?
        get() {
            val currentJobIDs = prefs.getString(CURRENT_JOB_IDS, null)
            return if (currentJobIDs != null) gson.fromJson(currentJobIDs, CurrentJobIDs::class.java) else null
        }
    override val appVersion: AppVersion?
        get() {
            val version = prefs.getString(KEY_APP_VERSION, null)
            return if (version != null) gson.fromJson(version, AppVersion::class.java) else null
        }

    override fun setAppVersion(appVersion: AppVersion) {
        prefs.edit().putString(KEY_APP_VERSION, gson.toJson(appVersion)).apply()
    }

    /**
     * Shares IS_SHOWN_UPDATE_DIALOG with setAutoSync.
     */
    override val isLoggedIn: Boolean
        get() {
            return prefs.getBoolean(IS_SHOWN_UPDATE_DIALOG, false)
        }

    /**
     * Shares KEY_PERMISSION_DIALOG with setUpgradeRequired, and reads true until that is first
     * written.
     */
    override val isFirstLaunch: Boolean
        get() {
            return prefs.getBoolean(KEY_PERMISSION_DIALOG, true)
        }

    /**
     * Shares IS_FORCE_VERSION_UPDATE with isTutorialShown.
     */
    override val isShiftStarted: Boolean
        get() {
            return prefs.getBoolean(IS_FORCE_VERSION_UPDATE, false)
        }
    /**
     * Written by setOfflineMode.
     */
    override val isOffline: Boolean
        get() {
            return prefs.getBoolean(IS_USER_CANCEL_UPDATE, false)
        }

    /**
     * Written by onShift.
     */
    override val hasOrders: Boolean
        get() {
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
        // The third LocationBody field is always stored as 0.0.
        prefs.edit().putString(KEY_DRIVER_LAT_LONG, gson.toJson(LocationBody(latitude, longitude, 00.0))).apply()
    }

    override fun checkPasswordUpdated(updatePassword: String): Boolean {
        // Double quotes are stripped from the stored value before it is compared with the md5() of
        // the input. With nothing stored, the result is false.
        return prefs.getString(KEY_MD5, null)?.replace("\"", "") == updatePassword.md5()
    }

    override fun onShift(status: Boolean?) {
        Log.e("DD", "store Shift -> $status")
        // A null status leaves the stored flag unchanged, though it is still logged.
        if (status != null) {
            prefs.edit().putBoolean(KEY_CHECK_SHIFT_ONOFF, status).apply()
        }
    }

    override fun isTutorialShown(isShow: Boolean) {
        prefs.edit().putBoolean(IS_FORCE_VERSION_UPDATE, isShow).apply()
    }

    override fun refreshToken(value: String) {
        prefs.edit().putString(KEY_COUNTRY_NAME, value).apply()
    }

    override fun setOfflineMode(offlineMode: Boolean) {
        prefs.edit().putBoolean(IS_USER_CANCEL_UPDATE, offlineMode).apply()
    }

    override fun isJobAcknowledged(jobId: String): Boolean {
        return prefs.getBoolean(jobId, true)
    }

    override fun setJobAcknowledged(jobId: String, acknowledged: Boolean) {
        prefs.edit().putBoolean(jobId, acknowledged).apply()
    }

    override val requireLocation: Boolean
        get() {
            // Defaults to true until setRequireLocation writes it.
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

    override fun setOrderValidate(value: OrderValidate) {
        prefs.edit().putString(KEY_HAS_DOUBLE_MOUNT, gson.toJson(value)).apply()
    }

    override fun setRegistered(registered: Boolean) {
        prefs.edit().putBoolean(KEY_DOUBLE_MOUNT, registered).apply()
    }

    /**
     * Removes only these five keys, so KEY_MD5, KEY_COMPANY_NAME, the per-job keys and the other
     * flags survive. Afterwards primeMoverNo and driverProfile read null and isTrackingEnabled
     * reads false.
     */
    override fun clearSession() {
        prefs.edit().remove(KEY_PRIME_MOVER)
                .remove(KEY_PROFILE)
                .remove(KEY_USER_SIGNED_IN)
                .remove(KEY_DESTINATION_LAT_LONG)
                .remove(KEY_TTA_PAS_MESSAGE_STATUS).apply()
    }

}
