/*
 * A Robolectric test of sign-out. It follows the path from the drawer to the logout button and its
 * confirmation dialog. It then checks that the stored credentials are empty and that a fresh
 * launch lands on sign-in.
 */
package app.chat

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zenlenix.hcs.view.activity.SignInActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignOutTest {

    /** Drawer → settings → log out, confirmed: tokens gone, sign-in shown; the splash then routes to sign-in. */
    @Test
    fun signingOutEndsTheSession() {
        val main = Steps.signIn()
        DriverSteps.openDrawerItem(main, R.id.navSettings)
        // The logout button is looked up in the activity's whole view tree; the wait lasts until
        // the settings fragment has put it there.
        Steps.waitUntil("settings shown") { main.findViewById<View>(R.id.btLogout) != null }
        main.findViewById<View>(R.id.btLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits until a SignInActivity intent has been started from the main screen.
        Steps.nextStarted(main, SignInActivity::class.java)
        // Every entry in the pref_credentials preferences must be gone, not just the tokens.
        assertTrue(main.getSharedPreferences("pref_credentials", Context.MODE_PRIVATE).all.isEmpty())
        // A new launch with the session cleared must route to the sign-in screen.
        assertTrue(Steps.launch() is SignInActivity)
    }
}
