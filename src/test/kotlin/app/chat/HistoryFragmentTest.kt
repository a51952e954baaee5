/*
 * Walks the driver's history in one test. It checks today's list first, then the monthly screen
 * opened with no active network and again once the network returns. It then follows a day and one
 * of its trips. Each screen is reached through the activity the previous click started, via
 * DriverSteps.follow. The connectivity state must be changed before the monthly button is pressed,
 * and restored before the days can load.
 */
package app.chat

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.DriverSteps.clickRow
import app.chat.DriverSteps.follow
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import com.zenlenix.hcs.view.activity.HistoryDailyActivity
import com.zenlenix.hcs.view.activity.HistoryMonthlyActivity
import com.zenlenix.hcs.view.activity.JobDetailsActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {

    /** Today's trips; the month offline, then online with its days; a day's trips; a trip's details. */
    @Test
    fun todayThenMonthThenDayThenTrip() {
        val main = DriverSteps.signIn()
        DriverSteps.openDrawerItem(main, R.id.navHistory)
        val history = main.getCurrentFragment() as HistoryFragment
        val today = history.requireView().findViewById<RecyclerView>(R.id.historyList)
        waitUntil(what = "today's trips") { today.adapter!!.itemCount == 1 }
        clickRow(today, 0)
        val details = shadowOf(main).nextStartedActivity
        assertEquals(JobDetailsActivity::class.java.name, details.component!!.className)
        // Default 0 makes a missing job id fail the match.
        assertEquals(2901, details.getIntExtra("EXT_JOB_ID", 0))

        val manager = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // Kept so the same network can be restored after the offline check.
        val network = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        history.requireView().findViewById<View>(R.id.monthlyButton).performClick()
        val month = follow(main, HistoryMonthlyActivity::class.java)
        assertTrue(month.findViewById<View>(R.id.connection_layout).isShown)
        assertFalse(month.findViewById<View>(R.id.history_monthly_layout).isShown)

        connectivity.setActiveNetworkInfo(network)
        // Setting the network info alone notifies nobody, so every registered callback is told a
        // network (id 1) is available, as the system would on reconnect.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        val days = month.findViewById<RecyclerView>(R.id.rvOverviewEarningDaily)
        waitUntil(what = "the month's days") { days.adapter!!.itemCount > 0 }
        assertTrue(month.findViewById<View>(R.id.history_monthly_layout).isShown)
        // The last day row is the one asserted below to hold a single trip of job 2901.
        clickRow(days, days.adapter!!.itemCount - 1)

        val day = follow(month, HistoryDailyActivity::class.java)
        val trips = day.findViewById<RecyclerView>(R.id.rvOverviewEarningDailyDate)
        waitUntil(what = "the day's trips") { trips.adapter!!.itemCount == 1 }
        clickRow(trips, 0)
        // The day's only trip opens the same job 2901 as today's list did.
        assertEquals(2901, shadowOf(day).nextStartedActivity.getIntExtra("EXT_JOB_ID", 0))
    }
}
