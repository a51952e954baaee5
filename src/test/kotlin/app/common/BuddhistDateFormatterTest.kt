/*
 * Unit tests of BuddhistDateFormatter. Gregorian input is shown with the year plus 543, and input
 * already in the Buddhist era keeps its year. The parse test pins both the JVM and the Joda-Time
 * default zones to UTC and puts them back afterwards.
 */
package app.common

import org.junit.Assert.assertEquals
import org.joda.time.DateTimeZone
import org.junit.Test
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class BuddhistDateFormatterTest {

    @Test
    fun yearIsShownInTheBuddhistEra() {
        // clear() zeroes every field first, so no seconds or milliseconds from the current time
        // leak in. 2024 + 543 gives 2567.
        val date = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5, 14, 30) }.time
        assertEquals("05-03-2567 14:30", BuddhistDateFormatter.formatDate(date, "dd-MM-yyyy HH:mm"))
        assertEquals("2567", BuddhistDateFormatter.formatMillis(date.time, "yyyy"))
    }

    @Test
    fun aBuddhistEraInputKeepsItsYear() {
        // Both defaults are saved so the finally block can restore them even when the assertion
        // fails.
        val saved = TimeZone.getDefault()
        val savedJoda = DateTimeZone.getDefault()
        // Joda-Time settles its own default zone on first use and doesn't follow the JVM's afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        DateTimeZone.setDefault(DateTimeZone.UTC)
        try {
            // 2567 is already a Buddhist year. Shifting it again would give 3110; instead it is
            // kept, and the weekday is that of 5 March 2024, a Tuesday.
            val shown = BuddhistDateFormatter.parseToBuddhistDisplay("2567-03-05 14:30:00", "yyyy-MM-dd HH:mm:ss", Locale.US)
            assertEquals("Tue, 05 Mar 2567 14:30", shown)
        } finally {
            TimeZone.setDefault(saved)
            DateTimeZone.setDefault(savedJoda)
        }
    }
}
