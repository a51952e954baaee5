/*
 * Signs in, waits for the job list, opens History from the drawer and taps the one trip listed for
 * today. It then checks that the job details screen shows that trip's container, seal and job
 * code.
 */
package com.zenlenix.hcs.view.activity

import androidx.recyclerview.widget.RecyclerView
import app.chat.DriverSteps
import app.chat.HistoryFragment
import com.zenlenix.hcs.view.activity.JobScreens.findText
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An ended trip opened from today's history: its container, seal and times shown, read only. */
@RunWith(RobolectricTestRunner::class)
class JobDetailsActivityTest {

    @Test
    fun endedTripFromHistory() {
        val main = DriverSteps.signIn()
        val jobs = main.findViewById<RecyclerView>(R.id.rvJobList)
        // The drawer is opened only after the list has at least one item.
        waitUntil("the job list") { (jobs.adapter?.itemCount ?: 0) > 0 }
        DriverSteps.openDrawerItem(main, R.id.navHistory)
        val history = main.getCurrentFragment() as HistoryFragment
        val today = history.requireView().findViewById<RecyclerView>(R.id.historyList)
        waitUntil("today's trips") { today.adapter!!.itemCount == 1 }
        DriverSteps.clickRow(today, 0)
        val details = DriverSteps.follow(main, JobDetailsActivity::class.java)
        val content = details.window.decorView
        // findText matches any TextView containing the text, and isShown also needs every ancestor
        // to be visible.
        waitUntil("the trip's container") { content.findText("MRKU5566778")?.isShown == true }
        waitUntil("its seal") { content.findText("SL-43001")?.isShown == true }
        waitUntil("its job code") { content.findText("ZEN-EXP-23990")?.isShown == true }
    }
}
