package com.zenlenix.hcs.view.activity

import android.widget.TextView
import app.util3.LocalePrefs
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryDailyActivityTest {

    /** In Thai a day's date carries the Buddhist year: 5 March 2024 is in 2567. */
    @Test
    fun thaiDatesCarryTheBuddhistYear() {
        StandIns.backend
        LocalePrefs.saveCurrentLocale(RuntimeEnvironment.getApplication(), Locale("th"))
        val intent = HistoryDailyActivity.createIntent(RuntimeEnvironment.getApplication(), 2024, 2, 5)
        val day = Robolectric.buildActivity(HistoryDailyActivity::class.java, intent).setup().get()
        val date = day.findViewById<TextView>(R.id.tvDate).text.toString()
        assertTrue(date, date.contains("2567") && date.contains("05"))
    }
}
