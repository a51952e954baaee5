/*
 * A Robolectric test that walks from Settings through the onboarding pages to Support, and then on
 * to the FAQ and the feedback form. Views and activities are reached in that order. Each step
 * waits for data that loads in the background, or idles the main looper, before it clicks.
 * Feedback is checked in two places: on the screen's flipper and in the single record
 * StandIns.backend kept.
 */
package app.chat

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.viewpager.widget.ViewPager
import app.chat.DriverSteps.follow
import com.zenlenix.hcs.view.activity.FeedbackActivity
import com.zenlenix.hcs.view.activity.OnBoardingActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportFragmentTest {

    /**
     * The privacy pages opened from Settings, finished: Support shows. An FAQ answer opens in the
     * web view; feedback reaches the backend and the thanks view shows.
     */
    @Test
    fun faqAndFeedback() {
        val main = DriverSteps.signIn()
        DriverSteps.openDrawerItem(main, R.id.navSettings)
        (main.getCurrentFragment() as SettingsFragment).requireView().findViewById<View>(R.id.vOnboarding).performClick()
        val onboarding = follow(main, OnBoardingActivity::class.java)
        val pager = onboarding.findViewById<ViewPager>(R.id.pager)
        // Page index 2 is the last of the three onboarding pages.
        pager.currentItem = 2
        // Idles the looper so the pager builds and lays out the last page before its button is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle()
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.nextButton) }
            .single { it.visibility == View.VISIBLE }.performClick()
        // The click's result is posted; idling lets the onboarding screen finish and the main
        // screen switch to Support.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(onboarding.isFinishing)
        // The cast fails unless finishing the onboarding left SupportFragment as the current
        // fragment.
        val support = main.getCurrentFragment() as SupportFragment

        val faq = support.requireView().findViewById<LinearLayout>(R.id.llFaqContainer)
        // The FAQ rows arrive in the background; an empty container means they have not loaded
        // yet.
        waitUntil("the FAQ") { faq.childCount > 0 }
        // Rows without a title view yield null and never match. single fails if no row, or more
        // than one row, carries this title.
        val row = (0 until faq.childCount).map { faq.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.textItemTitle)?.text == "How do I accept a job?" }
        row.performClick()
        // Clicking a FAQ row starts the web view with the answer's page, and that intent is read
        // from the main activity.
        val answer = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, answer.component?.className)
        assertTrue(answer.getStringExtra("EXT_URL")!!.endsWith("/pages/faq-accept-job.html"))

        support.requireView().findViewById<View>(R.id.tvFeedback).performClick()
        val feedback = follow(main, FeedbackActivity::class.java)
        // The third choice in the group is picked; the recorded payload below shows happiness 75
        // for it.
        val choices = feedback.findViewById<RadioGroup>(R.id.radioGroup)
        (choices.getChildAt(2) as RadioButton).performClick()
        // A choice alone does not enable submitting; the description is needed too.
        assertFalse(feedback.findViewById<View>(R.id.btSubmitFeedback).isEnabled)
        feedback.findViewById<EditText>(R.id.etDescription).setText("Clear trip cards")
        feedback.findViewById<View>(R.id.btSubmitFeedback).performClick()
        // Child 1 of the flipper is the thanks view, and child 0 is the form.
        waitUntil("the thanks view") { feedback.findViewById<ViewFlipper>(R.id.flSwitchForm).displayedChild == 1 }
        // single also checks that exactly one feedback record reached the backend.
        val sent = StandIns.backend.feedback().single()
        assertEquals("Clear trip cards", sent.get("feedback").asString)
        assertEquals(75.0, sent.get("happiness").asDouble, 0.01)
    }
}
