/*
 * Checks the sign-in screen three ways. A good sign-in opens the main screen, and the session
 * lasts into the next launch. A wrong password shows the server's message and starts nothing. An
 * empty field is marked, and no dialog appears.
 */
package com.zenlenix.hcs.view.activity

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    /** Sign in: the main screen opens and stays (its guard finds the session); the splash then routes to it. */
    @Test
    fun signInOpensMainAndTheSessionSticks() {
        // Steps.signIn returns the main screen, which must still be open after its session guard
        // has run.
        val main = Steps.signIn()
        assertFalse(main.isFinishing)
        // A second launch goes through the splash again and must land on MainActivity.
        assertTrue(Steps.launch() is MainActivity)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val signIn = Steps.launch() as SignInActivity
        Steps.fillSignIn(signIn, Steps.COMPANY, Steps.PHONE, "not-the-password")
        // The server's answer arrives later, so the test waits for the alert before reading its
        // message.
        Steps.waitUntil("an alert") { ShadowDialog.getLatestDialog() is AlertDialog }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text
        assertEquals("Invalid user name or password", message.toString())
        // No activity was started, so the driver stays on sign-in.
        assertNull(shadowOf(signIn).nextStartedActivity)
    }

    @Test
    fun anEmptyFieldIsMarkedAndNothingIsSent() {
        val signIn = Steps.launch() as SignInActivity
        // An empty password sets the required-field error on etPassword, and no dialog appears,
        // since nothing went to the server.
        Steps.fillSignIn(signIn, Steps.COMPANY, Steps.PHONE, "")
        assertEquals(signIn.getString(R.string.sign_in_field_required), signIn.findViewById<EditText>(R.id.etPassword).error)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
