/*
 * Signs a driver in and builds the change-password screen directly with Robolectric. It then types
 * an old password that differs from the one used to sign in. The error under the old-password
 * field shows as soon as it is typed. The error and the change form are both still shown after
 * confirm is pressed.
 */
package com.zenlenix.hcs.view.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.chat.DriverSteps
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdatePasswordActivityTest {

    /** The old password is checked against the one signed in with: a wrong one is marked and the change stops there. */
    @Test
    fun aWrongOldPasswordStopsTheChange() {
        DriverSteps.signIn()
        // Built directly, so the screen relies on the session DriverSteps.signIn left behind.
        val screen = Robolectric.buildActivity(UpdatePasswordActivity::class.java).setup().get()
        // Waits until the length rule from the server mentions 8.
        waitUntil("the server's rules") { screen.findViewById<TextView>(R.id.cbPwdLength).text.contains("8") }
        // Somchai2023 is not the password signed in with, so the error shows without any tap.
        screen.findViewById<EditText>(R.id.old_password).setText("Somchai2023")
        val error = screen.findViewById<TextView>(R.id.old_password_error)
        assertTrue(error.isShown)
        assertEquals(screen.getString(R.string.incorrect_old_password), error.text.toString())

        screen.findViewById<EditText>(R.id.new_password).setText("Newpass2025")
        screen.findViewById<EditText>(R.id.confirm_new_password).setText("Newpass2025")
        screen.findViewById<View>(R.id.btnConfirmPassword).performClick()
        // After confirm the error remains and the form is still shown, so the change went no
        // further.
        assertTrue(error.isShown)
        assertTrue(screen.findViewById<View>(R.id.changePasswordContainerView).isShown)
    }
}
