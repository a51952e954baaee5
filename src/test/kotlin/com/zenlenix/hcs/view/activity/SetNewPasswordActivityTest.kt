/*
 * Covers the screen a driver reaches after signing in with a temporary password. Both tests sign
 * in through SignInActivity and open the activity it started. They then wait for the length label
 * to read 8, the limit the server sends. The first goes on through the success frame and the tour
 * to MainActivity. The second removes RESET_CODE from the intent and expects an alert instead of
 * the success frame.
 */
package com.zenlenix.hcs.view.activity

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetNewPasswordActivityTest {

    /**
     * A driver who must set a password: the server's rules shown and checked as typed, the
     * password set, the first-time tour, then the main screen; the splash then goes straight there.
     */
    @Test
    fun aNewDriverSetsAPasswordAndStarts() {
        val signIn = Steps.launch() as SignInActivity
        Steps.fillSignIn(signIn, "SIAM", "+66 834567890", "Temp1234")
        val screen = Steps.open(Steps.nextStarted(signIn)) as SetNewPasswordActivity
        val length = screen.findViewById<CheckBox>(R.id.cbPwdLength)
        // The label shows 8 only once the server's rules are in; the length check below is
        // measured against that limit.
        Steps.waitUntil("the server's rules") { length.text == screen.getString(R.string.password_default_length, "8") }
        val confirm = screen.findViewById<View>(R.id.btConfirmSetPwd)

        // pass1 has 5 characters, fewer than 8, so even with both fields equal the length box
        // stays unchecked and confirm stays disabled.
        screen.findViewById<EditText>(R.id.et_setPassword).setText("pass1")
        screen.findViewById<EditText>(R.id.et_confirm_password).setText("pass1")
        assertFalse(length.isChecked || confirm.isEnabled)

        // Newpass2025 has 11 characters, so the length box is checked and, with both fields equal,
        // confirm is enabled.
        screen.findViewById<EditText>(R.id.et_setPassword).setText("Newpass2025")
        screen.findViewById<EditText>(R.id.et_confirm_password).setText("Newpass2025")
        assertTrue(length.isChecked && confirm.isEnabled)
        confirm.performClick()
        val done = screen.findViewById<View>(R.id.SetPasswordSuccessFrame)
        // The success frame becomes visible only after the server has accepted the password.
        Steps.waitUntil("password set") { done.visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.btStartHCS).performClick()
        val tour = Steps.open(Steps.nextStarted(screen)) as OnBoardingActivity
        val pager = tour.findViewById<ViewPager>(R.id.pager)
        // Index 2 is the tour's last page; its visible next button leads on to the main screen.
        pager.currentItem = 2
        Steps.waitUntil("the last page") { OnBoardingActivityTest.lastPageButton(pager) != null }
        OnBoardingActivityTest.lastPageButton(pager)!!.performClick()
        // The tour starts MainActivity, which must be that class and must not be finishing.
        val main = Steps.open(Steps.nextStarted(tour))
        assertEquals(MainActivity::class.java, main.javaClass)
        assertFalse(main.isFinishing)

        // A new launch now goes straight to MainActivity, so the session from the new password was
        // kept.
        assertTrue(Steps.launch() is MainActivity)
    }

    /** A sign-in answer without a reset code: the password is still sent, and the server's refusal is shown. */
    @Test
    fun withoutAResetCodeTheRefusalIsShown() {
        val signIn = Steps.launch() as SignInActivity
        Steps.fillSignIn(signIn, "SIAM", "+66 834567890", "Temp1234")
        // RESET_CODE is removed from the intent before Steps.open builds the screen from it, so
        // the screen never sees a reset code.
        val screen = Steps.open(Steps.nextStarted(signIn).apply { removeExtra("RESET_CODE") }) as SetNewPasswordActivity
        val confirm = screen.findViewById<View>(R.id.btConfirmSetPwd)
        Steps.waitUntil("the server's rules") { screen.findViewById<CheckBox>(R.id.cbPwdLength).text == screen.getString(R.string.password_default_length, "8") }
        screen.findViewById<EditText>(R.id.et_setPassword).setText("Newpass2025")
        screen.findViewById<EditText>(R.id.et_confirm_password).setText("Newpass2025")
        confirm.performClick()
        // The as? cast gives null for any dialog that is not an AlertDialog, so only a showing
        // alert ends the wait.
        Steps.waitUntil("the refusal") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The refusal leaves the success frame hidden.
        assertTrue(screen.findViewById<View>(R.id.SetPasswordSuccessFrame).visibility != View.VISIBLE)
    }
}
