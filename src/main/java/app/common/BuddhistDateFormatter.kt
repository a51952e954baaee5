/*
 * Formats dates as text with Joda-Time's Buddhist chronology, so printed years run 543 ahead of
 * Gregorian ones. Three methods print a Date or epoch milliseconds with a caller-supplied pattern.
 * parseToBuddhistDisplay instead parses text whose year is already Buddhist and reprints it in one
 * fixed pattern.
 */
package app.common

import java.text.ParseException

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.chrono.BuddhistChronology
import org.joda.time.format.DateTimeFormat

object BuddhistDateFormatter {
    /**
     * The chronology is set on both the DateTime and the formatter, so pattern fields such as yyyy
     * print Buddhist values.
     */
    fun formatDate(time: Date, format: String): String {
        val date = DateTime(time).withChronology(BuddhistChronology.getInstance())
        return DateTimeFormat.forPattern(format).withChronology(BuddhistChronology.getInstance()).print(date)
    }
    fun formatMillis(time: Long, format: String): String {
        val date = DateTime(time).withChronology(BuddhistChronology.getInstance())
        return DateTimeFormat.forPattern(format).withChronology(BuddhistChronology.getInstance()).print(date)
    }

    fun formatDateBuddhist(time: Date, format: String): String {
        val date = DateTime(time).withChronology(BuddhistChronology.getInstance())
        return DateTimeFormat.forPattern(format).withChronology(BuddhistChronology.getInstance()).print(date)
    }

    fun parseToBuddhistDisplay(time: String?, dateFormat: String, locale: Locale):String{

        // The given locale governs month and day names when parsing, and the text is read as UTC.
        val sf = SimpleDateFormat(dateFormat, locale)
        sf.timeZone = TimeZone.getTimeZone("UTC")
        var yourDate: Date? = null
        try {
            yourDate = sf.parse(time)
            // Example, with Gregorian calendars on both sides: a year of 2567 parses as Gregorian
            // 2567. Subtracting 543 gives 2024, which the Buddhist chronology prints back as 2567.
            val calendar = Calendar.getInstance()
            calendar.time = yourDate!!
            // input year is already in Buddhist era; shift it back before applying the Buddhist chronology
            calendar.add(Calendar.YEAR, -543)
            yourDate = calendar.time

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val dateTime = DateTime(yourDate!!).withChronology(BuddhistChronology.getInstance())
        return DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm").withChronology(BuddhistChronology.getInstance()).print(dateTime)
    }
}
