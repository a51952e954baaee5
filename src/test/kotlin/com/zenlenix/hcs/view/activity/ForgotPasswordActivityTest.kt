/*
 * Follows forgot-password from the sign-in screen through UpdatePhoneNumberActivity and
 * ForgotPasswordActivity back to sign-in. It reads the verification code the backend recorded and
 * waits on each screen's asynchronous step before typing. It ends by signing in with the new
 * password and checking that MainActivity is started.
 */
package com.zenlenix.hcs.view.activity

import android.telephony.TelephonyManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    /**
     * Forgot password from the sign-in screen: company and number, the code the server sent
     * (resend held back by its countdown), a new password under the company's rules, then signing
     * in with it.
     */
    @Test
    fun aForgottenPasswordIsResetWithTheSentCode() {
        val signIn = Steps.launch() as SignInActivity
        // The SIM country is set before the phone screen opens; the test then expects +66 as the
        // selected phone code.
        shadowOf(signIn.getSystemService(TelephonyManager::class.java)).setSimCountryIso("th")
        signIn.findViewById<View>(R.id.tvForgotPassword).performClick()
        val phone = Steps.open(Steps.nextStarted(signIn)) as UpdatePhoneNumberActivity
        val codes = phone.findViewById<Spinner>(R.id.spPhoneCodeUpdate)
        Steps.waitUntil("phone codes") { codes.selectedItem?.toString() == "+66" }
        phone.findViewById<EditText>(R.id.etCompanyId).setText("ZEN")
        phone.findViewById<EditText>(R.id.etPhone).setText("812345678")
        phone.findViewById<View>(R.id.btnConfirmPhone).performClick()

        Steps.waitUntil("the code step") { phone.findViewById<View>(R.id.et_verification_code) != null }
        // Right after the code is sent, resend is still disabled.
        assertFalse(phone.findViewById<View>(R.id.btn_verification_resend).isEnabled)
        // The number the code was sent to joins the selected code and the typed digits: "+66" and
        // "812345678" give "+66812345678".
        phone.findViewById<EditText>(R.id.et_verification_code).setText(StandIns.backend.lastCodeSentTo("+66812345678"))
        phone.findViewById<View>(R.id.btn_resend_done).performClick()

        val forgot = Steps.open(Steps.nextStarted(phone)) as ForgotPasswordActivity
        val length = forgot.findViewById<CheckBox>(R.id.cbPwdLength)
        // The length checkbox's label is formatted with the minimum length, 8 here; the wait ends
        // once that text appears.
        Steps.waitUntil("the company's rules") { length.text == forgot.getString(R.string.password_default_length, "8") }
        // Twelve characters with upper case, lower case and digits, typed the same in both fields.
        forgot.findViewById<EditText>(R.id.etNewPassword).setText("Brandnew2025")
        forgot.findViewById<EditText>(R.id.etConfirmPassword).setText("Brandnew2025")
        forgot.findViewById<View>(R.id.btResetPassword).performClick()
        val done = forgot.findViewById<View>(R.id.noRegisteredPhoneNoLayout)
        Steps.waitUntil("password reset") { done.visibility == View.VISIBLE }
        forgot.findViewById<View>(R.id.btSignIn).performClick()

        val again = Steps.open(Steps.nextStarted(forgot)) as SignInActivity
        // The phone here carries the code and a space, in a different form from the one typed on
        // the phone screen.
        Steps.fillSignIn(again, "ZEN", "+66 812345678", "Brandnew2025")
        assertEquals(MainActivity::class.java.name, Steps.nextStarted(again).component?.className)
    }
}
