/*
 * Opens the tour from the settings item in the drawer and moves to its last page. The next button
 * visible there closes the tour and leaves SupportFragment in the main frame. lastPageButton is
 * shared with SetNewPasswordActivityTest.
 */
package com.zenlenix.hcs.view.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.chat.DriverSteps
import app.chat.SupportFragment
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {

    /** The tour from settings: three pages, the button on the last one closes it onto the support screen. */
    @Test
    fun theTourFromSettingsEndsOnTheSupportScreen() {
        val main = Steps.signIn()
        DriverSteps.openDrawerItem(main, R.id.navSettings)
        Steps.waitUntil("settings shown") { main.findViewById<View>(R.id.vOnboarding) != null }
        main.findViewById<View>(R.id.vOnboarding).performClick()

        val tour = Steps.open(Steps.nextStarted(main, OnBoardingActivity::class.java))
        val pager = tour.findViewById<ViewPager>(R.id.pager)
        // Three pages, so index 2 is the last one; setting currentItem skips swiping.
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        // The new page may not be laid out yet, so the test waits until a visible next button
        // turns up.
        Steps.waitUntil("the last page") { lastPageButton(pager) != null }
        lastPageButton(pager)!!.performClick()

        assertTrue(tour.isFinishing)
        Steps.waitUntil("the support screen") {
            main.supportFragmentManager.findFragmentById(R.id.frameLayoutMain) is SupportFragment
        }
    }

    companion object {
        /**
         * Searches only the pages currently attached as children of the pager and returns the
         * first whose nextButton is VISIBLE, or null if none is.
         */
        fun lastPageButton(pager: ViewPager): View? =
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.nextButton) }
                .firstOrNull { it.visibility == View.VISIBLE }
    }
}
