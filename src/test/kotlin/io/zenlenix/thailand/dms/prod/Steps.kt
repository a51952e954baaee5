package io.zenlenix.thailand.dms.prod

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.SignInViewModel
import app.chat.JobListFragment
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.SplashActivity
import io.zenlenix.thailand.dms.prod.R
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Steps the job tests share: start the app from its launcher, sign in through the sign-in screen,
 * and wait for background work (network calls, WorkManager, Realm writes) while the main looper runs.
 */
object Steps {

    /** Seeded drivers of the backend stand-in (stubs/server seed.json). */
    const val COMPANY = "ZEN"
    const val PHONE = "+66 812345678"
    const val PASSWORD = "Somchai2024"

    /**
     * SplashActivity as the launcher starts it; the logo animation ends and the screen it routes
     * to (SignInActivity signed out, MainActivity signed in) is built, set up and returned.
     */
    fun launch(intent: Intent? = null): Activity {
        StandIns.backend
        DeviceSteps.device()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val next = shadowOf(splash).nextStartedActivity ?: throw AssertionError("the splash routed nowhere")
        return open(next)
    }

    /**
     * From the launcher through the sign-in screen's own views: company code, phone code picked
     * in the spinner (the codes the constants sync stored), number, password, sign-in button;
     * ends on MainActivity, built from the intent the sign-in screen started.
     * [phone] is the calling code and the number, e.g. "+66 812345678".
     */
    fun signIn(company: String = COMPANY, phone: String = PHONE, password: String = PASSWORD): MainActivity {
        val signIn = launch() as SignInActivity
        fillSignIn(signIn, company, phone, password)
        val next = nextStarted(signIn)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = open(next) as MainActivity
        // The driver's profile puts the shift on and the job list binds the shift's service (as the
        // screen settles on a device, before the driver can tap anything).
        waitUntil("the shift service bound") { (main.getCurrentFragment() as? JobListFragment)?.serviceBound == true }
        return main
    }

    /**
     * Fills the sign-in form (once the synced phone codes are offered) and presses its button.
     */
    fun fillSignIn(signIn: SignInActivity, company: String, phone: String, password: String) {
        val (code, number) = phone.split(" ", limit = 2)
        val spinner = signIn.findViewById<Spinner>(R.id.spPhoneCode)
        waitUntil("phone codes synced") { (spinner.adapter?.count ?: 0) > 0 }
        val index = (0 until spinner.adapter.count).firstOrNull { spinner.adapter.getItem(it).toString() == code }
            ?: throw AssertionError("phone code $code not offered")
        spinner.setSelection(index)
        signIn.findViewById<EditText>(R.id.etCompanyId).setText(company)
        signIn.findViewById<EditText>(R.id.etPhone).setText(number)
        signIn.findViewById<EditText>(R.id.etPassword).setText(password)
        signIn.findViewById<View>(R.id.btSignIn).performClick()
    }

    /**
     * Waits for [activity] to start its next screen (of type [of], skipping others, when given);
     * returns that screen's intent.
     */
    fun nextStarted(activity: Activity, of: Class<out Activity>? = null): Intent {
        var next: Intent? = null
        waitUntil("${activity.javaClass.simpleName} starts ${of?.simpleName ?: "a screen"}") {
            next = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { of == null || it.component?.className == of.name }
            next != null
        }
        return next!!
    }

    /** Builds and sets up the activity [intent] names, as the system would start it. */
    fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Runs the main looper, its clock moving with real time (short sleeps let background threads work), until [condition] holds;
     * fails after [timeoutMs].
     */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            looper.idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for: $what")
            Thread.sleep(20)
        }
    }

    /** The next value [data] takes after [action] (the action's result on the main thread). */
    fun <T> after(data: LiveData<T>, action: () -> Unit): T {
        var next: T? = null
        val observer = Observer<T> { next = it }
        data.observeForever(observer)
        next = null
        action()
        waitUntil("the next value") { next != null }
        data.removeObserver(observer)
        return next!!
    }

    /**
     * The view-model factory of the app's graph (as the sign-in screen gets it), with the seeded
     * driver signed in through SignInViewModel.
     */
    fun signedInViewModels(): ViewModelProvider.Factory {
        val factory = Robolectric.buildActivity(SignInActivity::class.java).setup().get().viewModelFactory
        val signIn = factory.create(SignInViewModel::class.java)
        after(signIn.profile) { signIn.login(0, PHONE.replace(" ", ""), PASSWORD) }
        return factory
    }
}
