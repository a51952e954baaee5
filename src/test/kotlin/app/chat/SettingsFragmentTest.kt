/*
 * Robolectric tests that drive the settings screen of a signed-in app. Each test signs in through
 * DriverSteps, opens the settings drawer item with settings(), clicks one entry and then checks
 * the activity that entry started. Results are read from the screen's views, from started intents,
 * or from the records kept by StandIns.backend. Device traits such as biometric support and the
 * SIM country are set through Robolectric shadows before the screen that reads them is built.
 */
package app.chat

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.viewpager.widget.ViewPager
import app.chat.DriverSteps.follow
import com.zenlenix.hcs.view.activity.ApperanceActivity
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.OnBoardingActivity
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.UpdatePasswordActivity
import com.zenlenix.hcs.view.activity.UpdatePhoneNumberActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    /**
     * Sets the answer ShadowBiometricManager gives to "can authenticate", so the app sees a device
     * with or without biometrics. The tests call it before signIn.
     */
    private fun allowBiometrics(allowed: Boolean = true) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(allowed)
    }

    /**
     * Opens the settings item in the drawer and returns the fragment's root view. The cast throws
     * at once if the current fragment is not a SettingsFragment, so a failed navigation stops the
     * test here.
     */
    private fun settings(main: MainActivity): View {
        DriverSteps.openDrawerItem(main, R.id.navSettings)
        return (main.getCurrentFragment() as SettingsFragment).requireView()
    }

    /** Old password checked, the server's rules ticked, the new one saved; signing in then takes it. */
    @Test
    fun changePassword() {
        val main = DriverSteps.signIn()
        settings(main).findViewById<View>(R.id.tvChangePassword).performClick()
        val screen = follow(main, UpdatePasswordActivity::class.java)
        // Typing only starts once the length rule's label mentions 8, so the confirm button below
        // is judged against the rules the server sent.
        waitUntil("the server's rules") { screen.findViewById<TextView>(R.id.cbPwdLength).text.contains("8") }
        screen.findViewById<EditText>(R.id.old_password).setText(Steps.PASSWORD)
        screen.findViewById<EditText>(R.id.new_password).setText("Newpass2025")
        screen.findViewById<EditText>(R.id.confirm_new_password).setText("Newpass2025")
        // "Newpass2025" has 11 characters with upper case, lower case and digits, and both new
        // fields match, so the button must already be enabled before it is clicked.
        assertTrue(screen.findViewById<View>(R.id.btnConfirmPassword).isEnabled)
        screen.findViewById<View>(R.id.btnConfirmPassword).performClick()
        waitUntil("the success view") { screen.findViewById<View>(R.id.successMessage).isShown }

        // Clears the queued started-activity intents so that nextStarted reads what the fresh
        // sign-in screen starts, not something left over from earlier steps.
        shadowOf(main.application).clearNextStartedActivities()
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // Signing in with the new password and landing on MainActivity shows that the backend kept
        // the change.
        Steps.fillSignIn(signIn, Steps.COMPANY, Steps.PHONE, "Newpass2025")
        val next = Steps.nextStarted(signIn)
        assertEquals(MainActivity::class.java.name, next.component?.className)
    }

    /** A new number submitted: the backend texts it a code, the screen says where it went. */
    @Test
    fun changePhoneNumber() {
        val main = DriverSteps.signIn()
        settings(main).findViewById<View>(R.id.tvChangePhone).performClick()
        // The SIM country is set before the phone screen is built; the expected message below
        // carries the +66 code.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setSimCountryIso("th")
        val screen = follow(main, UpdatePhoneNumberActivity::class.java)
        // The spinner gets its adapter only when the phone codes have loaded; submitting earlier
        // would have no code to send.
        waitUntil("phone codes") { screen.findViewById<android.widget.Spinner>(R.id.spPhoneCodeUpdate).adapter != null }
        screen.findViewById<EditText>(R.id.etPhone).setText("899999999")
        screen.findViewById<View>(R.id.btnConfirmPhone).performClick()
        waitUntil("the sent view") { screen.findViewById<View>(R.id.successMessagePhone).isShown }
        assertEquals("Enter the code sent to +66 899999999", screen.findViewById<TextView>(R.id.successMessageTxt).text.toString())
        // Looks through every message the backend recorded for one that mentions the new number.
        assertTrue(StandIns.backend.smsOutbox().any { it.toString().contains("899999999") })
    }

    /** Thai picked: the screen recreates in Thai, and the next start comes up in Thai. */
    @Test
    fun languageStaysAfterRestart() {
        val main = DriverSteps.signIn()
        settings(main).findViewById<View>(R.id.vAppearance).performClick()
        // Builds the appearance screen from the intent MainActivity started, keeping the
        // controller so the same screen can be read after the language switch.
        val controller = Robolectric.buildActivity(ApperanceActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        controller.get().findViewById<View>(R.id.btnThai).performClick()
        // Runs the work posted by the Thai button so the title is read after the switch has taken
        // effect.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ภาษา", controller.get().findViewById<TextView>(R.id.tvToolbarTitle).text.toString())

        // Resets the process default to English, so a Thai label on the next start can only come
        // from the saved choice.
        Locale.setDefault(Locale.ENGLISH)
        val again = Steps.launch() as MainActivity
        val label = settings(again).findViewById<TextView>(R.id.tvLanguage).text.toString()
        // The expected label is Thai's own name for Thai, derived through Locale instead of
        // written out.
        assertEquals(Locale("th").getDisplayLanguage(Locale("th")), label)
    }

    /**
     * Legal documents from the server, on a device without biometrics, one opened in the web view; privacy opens
     * the onboarding pages.
     */
    @Test
    fun legalDocumentsAndPrivacy() {
        allowBiometrics(false)
        val main = DriverSteps.signIn()
        val view = settings(main)
        val legals = view.findViewById<LinearLayout>(R.id.llLegalContainer)
        // Both legal documents must be in the container before one is clicked; the one at index 1
        // is the privacy policy, as the caption check shows.
        waitUntil("legal documents") { legals.childCount == 2 }
        legals.getChildAt(1).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertEquals("Privacy Policy", page.getStringExtra("EXT_CAPTION"))
        // Only the path of the URL is checked.
        assertTrue(page.getStringExtra("EXT_URL")!!.endsWith("/pages/privacy.html"))

        view.findViewById<View>(R.id.vOnboarding).performClick()
        val pages = follow(main, OnBoardingActivity::class.java)
        // The onboarding pager is expected to hold three pages.
        assertEquals(3, pages.findViewById<ViewPager>(R.id.pager).adapter!!.count)
    }

    /** Biometric sign-in offered where the device has it; switched on, then declined: left off. */
    @Test
    fun biometricToggle() {
        allowBiometrics()
        val main = DriverSteps.signIn()
        val view = settings(main)
        assertTrue(view.findViewById<View>(R.id.btBiometric).isShown)
        val toggle = view.findViewById<AppCompatToggleButton>(R.id.tgBiometric)
        toggle.performClick()
        // The latest dialog is the confirmation raised by the toggle click. The cast fails if
        // something other than an AlertDialog was shown.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the work queued by the negative click before the toggle and dialog state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(toggle.isChecked)
        assertFalse(confirm.isShowing)
    }
}
