package app.driver

import app.ui.ext.md5
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.CurrentJobIDs
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The preferences as the app's graph gives them (HcsApp's UserPrefs): what a caller writes for a
 * meaning is what the caller of that meaning reads (survey data.md 3-A).
 */
@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {

    private val prefs = (RuntimeEnvironment.getApplication() as HcsApp).userManager

    @Test
    fun eachMeaningIsReadBackUnderItsOwnKey() {
        assertEquals(-1, prefs.getNotificationCount()) // no phone code chosen yet
        // All written before any is read, so two meanings sharing one key would show.
        prefs.setRetryCount(46)                  // released version code → force-update check
        prefs.setTenantId(1)                     // phone-code index
        prefs.setPrimeMoverNo("70-1234")
        prefs.setPrimeMover("TR-0007")           // the trailer number
        prefs.setPhoneNumber("Zen Logistics")    // the company name
        prefs.setCompanyName("Somchai2024".md5())
        prefs.setTrackingEnabled(true)           // signed in
        prefs.setShiftStarted(true)              // on shift
        prefs.setTutorialShown(false)            // force update required
        prefs.setAutoSync(true)                  // update dialog dismissed
        prefs.setOfflineMode(false)
        prefs.setNotifications(false)
        prefs.setJobActive(true)                 // biometric sign-in on
        prefs.setLocationAllowed(true)
        prefs.setCurrentJobIds(CurrentJobIDs(listOf(3001, 3003)))
        prefs.setJobAcknowledged("KEY_JOB_ID_3001", false)

        assertEquals(46, prefs.getCompanyId())
        assertEquals(46, prefs.getVersionCode())
        assertEquals(1, prefs.getNotificationCount())
        assertEquals("70-1234", prefs.getDeviceId())
        assertEquals("TR-0007", prefs.getDriverName())
        assertEquals("Zen Logistics", prefs.getSessionKey())
        assertTrue(prefs.checkPasswordUpdated("Somchai2024"))
        assertTrue(prefs.isTrackingEnabled())
        assertTrue(prefs.hasOrders())
        assertFalse(prefs.isShiftStarted())
        assertTrue(prefs.isAutoSync())
        assertFalse(prefs.isOffline())
        assertFalse(prefs.isNotificationsEnabled())
        assertTrue(prefs.isJobActive())
        assertTrue(prefs.isLocationAllowed())
        assertEquals(listOf(3001, 3003), prefs.getCurrentJobIds()!!.ids)
        assertFalse(prefs.isJobAcknowledged("KEY_JOB_ID_3001"))
        prefs.setUserId("KEY_JOB_ID_3001")       // JobListViewModel drops a deleted job's key this way
        assertTrue(prefs.isJobAcknowledged("KEY_JOB_ID_3001"))
    }

    @Test
    fun signingOutEndsTheSessionButKeepsThePasswordCheck() {
        prefs.setDriverProfile(Gson().fromJson("""{"driverDetailId":"1001","companyId":1}""", NewDriverProfileEntity::class.java))
        prefs.setPrimeMoverNo("70-1234")
        prefs.setTrackingEnabled(true)
        prefs.setCompanyName("Somchai2024".md5())

        prefs.clearSession()
        assertFalse(prefs.isTrackingEnabled())
        assertNull(prefs.getDriverProfile())
        assertNull(prefs.getDeviceId())
        assertTrue(prefs.checkPasswordUpdated("Somchai2024"))
    }
}
