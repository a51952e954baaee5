/*
 * Formats and parses dates with SimpleDateFormat and nothing else, building a new formatter on
 * every call so no formatter state is shared between calls. Parsing either assumes UTC
 * (parseDateTime, parseUtc) or the device zone (reformatDateString), while output uses the device
 * zone unless formatIsoUtc is used. convertDateFormat chains the two private helpers: parseUtc
 * reads the text as UTC, then formatWithLocale renders that instant in the device zone.
 */
package app.util

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    fun formatLongDate(timeInMillis: Long): String {
        val dateFormat: String = "EEEE, dd MMM yyyy"
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        return sdf.format(timeInMillis)
    }

    /**
     * On a ParseException the Date captured at the start of the call is returned, so bad input
     * yields "now" rather than an error.
     */
    fun parseDateTime(dateString: String): Date {
        val dd = Date()
        val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        timeFormat.timeZone = TimeZone.getTimeZone("UTC")
        val convertedDate: Date = try {
            timeFormat.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
            dd
        }
        Log.d("MyTime", "start: " + convertedDate.time)
        return convertedDate
    }
    fun formatIsoUtc(time: Long): String {
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(time)
    }

    /**
     * The parser sets no zone, so it reads the text in the device zone and the output uses that
     * zone too. Null input returns "", and unparseable text is returned unchanged.
     */
    fun reformatDateString(dateString: String?, format: String):String{
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        var date:Date? = null
        try {
            date = dateString?.let { sdf.parse(it) }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // This local shadows the format parameter, whose pattern it is built from.
        val format = SimpleDateFormat(format,Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        return date?.let { format.format(it) } ?: dateString.orEmpty()
    }

    fun formatTime(timeInMillis: Long): String {
        val dateFormat: String = "H:mm:ss"
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        return sdf.format(timeInMillis)
    }

    fun formatDate(date: Date, format: String): String {
        val dateFormat: SimpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        return dateFormat.format(date)
    }

    /**
     * The text is parsed with toDateFormat and rendered with fromDateFormat, both in the given
     * locale.
     */
    fun convertDateFormat(
        dateString: String?,
        toDateFormat: String?,
        fromDateFormat: String?,
        locale: Locale
    ): String? {
        return parseUtc(dateString, toDateFormat, locale)!!.let { formatWithLocale(it, fromDateFormat, locale) }
    }

    /**
     * Exceptions thrown while formatting are logged and turned into null.
     */
    private fun formatWithLocale(date: Date, dateFormat: String?, locale: Locale): String? {
        val format = SimpleDateFormat(dateFormat, locale)
        format.timeZone = TimeZone.getDefault() //needed to show time in user's timezone

        return try {
            format.format(date)
        } catch (e: Exception) {
            Log.e("fromDate", "" + e.message)
            null
        }
    }

    /**
     * A ParseException is logged and gives null.
     */
    private fun parseUtc(dateString: String?, toDateFormat: String?, locale: Locale): Date? {
        val format = SimpleDateFormat(toDateFormat, locale)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            format.parse(dateString)
        } catch (e: ParseException) {
            Log.e(
                "dateParsingError ",
                "" + e.message
            )
            null
        }
    }

    /**
     * Compares local calendar days by formatting both values as yyyyMMdd. Two times an hour apart
     * either side of local midnight give different strings, so the result is false.
     */
    fun isSameDay(millisFirst: Long, millisSecond: Long): Boolean {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return sdf.format(millisFirst) == sdf.format(millisSecond)
    }

}
