/*
 * Checks what clearSession on the app's injected user manager removes and what it keeps. The test
 * seeds a driver profile, a prime mover number, the tracking flag and an md5 value through
 * setCompanyName, then clears the session. It expects tracking off and the profile and device id
 * null, while checkPasswordUpdated with the plain password still returns true.
 */
package app.driver

import app.ui.ext.md5
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The preferences as the app's graph gives them (HcsApp's UserPrefs): what signing out clears and
 * what it keeps.
 */
@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {

    /**
     * Read from the running HcsApp under Robolectric, so the assertions see the object the app
     * hands out rather than one the test builds.
     */
    private val prefs = (RuntimeEnvironment.getApplication() as HcsApp).userManager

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
