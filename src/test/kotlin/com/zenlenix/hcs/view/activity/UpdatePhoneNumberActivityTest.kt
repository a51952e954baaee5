/*
 * Follows the forgot-password link from sign-in to the phone screen and submits a company and a
 * number. It then enters a code that differs from the one StandIns.backend recorded for that
 * number. The refusal is checked three ways: the error text shows, the screen is not finishing,
 * and no next activity is started.
 */
package com.zenlenix.hcs.view.activity

import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.chat.DriverSteps.follow
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatePhoneNumberActivityTest {

    /** A code other than the one texted is refused: the error shows and the screen stays. */
    @Test
    fun aWrongVerificationCodeIsRefused() {
        // Sets the SIM country to th before any screen opens; the instruction below expects +66 in
        // front of the number.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setSimCountryIso("th")
        val signIn = Steps.launch() as SignInActivity
        signIn.findViewById<View>(R.id.tvForgotPassword).performClick()
        val screen = follow(signIn, UpdatePhoneNumberActivity::class.java)
        // The phone codes load later; the spinner has no adapter until they do.
        waitUntil("phone codes") { screen.findViewById<Spinner>(R.id.spPhoneCodeUpdate).adapter != null }
        screen.findViewById<EditText>(R.id.etCompanyId).setText(Steps.COMPANY)
        screen.findViewById<EditText>(R.id.etPhone).setText("812345678")
        screen.findViewById<View>(R.id.btnConfirmPhone).performClick()
        waitUntil("the code step") { screen.findViewById<View>(R.id.et_verification_code)?.isShown == true }
        // The instruction names the whole number, +66 followed by the digits as typed.
        assertEquals("Enter the code sent to +66 812345678", screen.findViewById<TextView>(R.id.tv_verification_instruction).text.toString())

        // The code is picked so it never equals the texted one: 111111 if 000000 was sent,
        // otherwise 000000.
        val texted = StandIns.backend.lastCodeSentTo("+66812345678")
        val wrong = if (texted == "000000") "111111" else "000000"
        screen.findViewById<EditText>(R.id.et_verification_code).setText(wrong)
        screen.findViewById<View>(R.id.btn_resend_done).performClick()
        waitUntil("the error") { screen.findViewById<TextView>(R.id.tvError).isShown }
        // tvError must hold the verification-code error string, not some other message.
        assertEquals(screen.getString(R.string.registration_verification_code_error), screen.findViewById<TextView>(R.id.tvError).text.toString())
        assertFalse(screen.isFinishing)
        // Nothing was started from the phone screen.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
