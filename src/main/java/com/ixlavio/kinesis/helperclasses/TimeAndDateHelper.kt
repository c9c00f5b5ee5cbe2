package com.ixlavio.kinesis.helperclasses

import android.content.Context
import android.text.TextUtils

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.helpermethods.convertToInt

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Manages information about times and dates.
 * Converts to and from String formats, and to and from minutes.
 */
class TimeAndDateHelper {

    private var fromDate : String? = null
    private var toDate : String? = null
    var fromDateDate : Date? = null
    var toDateDate : Date? = null
    var fromDateReadable : String? = null
    var toDateReadable : String? = null

    // 11 = today, 12 = yesterday, 13 = last 7 days, 14 = last 30 days
    var currentDateRange : Int = 13


    companion object {

        //Thread safe singleton using object
        @JvmField val instance = TimeAndDateHelper()
        fun getInstance() = instance
    }

    //region Date Handling

    /**
     * Sets the relative date range relative to a specified date
     *
     * @param myToDate The 'to' date (the 'from' date is derived from this)
     * @param timePeriod The number of units of time to go back
     * @param unit A [Calendar] unit of time (Calendar.DAY_OF_YEAR for 7/30 days for example)
     *
     */
    fun setDateTimeTo(myToDate: Date, timePeriod: Int, unit: Int) {
        // Calendar works on a copy of the instant, so myToDate itself is not shifted. Going back 7
        // with Calendar.DAY_OF_YEAR gives a from date seven days before it.
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = myToDate
        calendar.add(unit, -timePeriod)
        setTheToDate(myToDate)
        setTheFromDate(calendar.time)
    }

    /**
     * Converts a Date date into a specific String format
     *
     * @param theDate The Date date
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    private fun dateToString(theDate : Date) : String {
        // A new SimpleDateFormat is created on every call because the class is not thread-safe and
        // this helper is a shared singleton.
        return SimpleDateFormat("dd-MM-yyyy").format(theDate)
    }

    /**
     * Sets the date from which a range of times is defined
     *
     * @param theDate The starting date of the range
     */
    fun setTheFromDate(theDate : Date) {
        fromDateDate = theDate
        fromDate = dateToString(theDate)
        fromDateReadable = dateToReadableString(theDate)
    }

    /**
     * Sets the date at which a range of times is defined
     *
     * @param theDate The ending date of the range
     */
    fun setTheToDate(theDate : Date) {
        toDateDate = theDate
        toDate = dateToString(theDate)
        toDateReadable = dateToReadableString(theDate)
    }

    /**
     * Converts a Date date into a specific String format
     *
     * @param theDate The Date date
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    private fun dateToReadableString(theDate : Date) : String {
        // MMM prints the abbreviated month in the default locale. The result is not fixed across
        // locales and is not the same as dateToString.
        return SimpleDateFormat("dd-MMM-yyyy").format(theDate)
    }

    /**
     * Converts a date string from journey events, formatted as specified by SimpleDateFormat, into a customised String date
     *
     * @param theDate The String date
     * @param context The Context in which to use app resources
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    fun getDateFormattedFromEvents(theDate : String, context: Context): String {
        // The input must match the "dd-MMM-yyyy" pattern that fills fromDateReadable and
        // toDateReadable, and MMM depends on the locale. If parsing fails, the original string is
        // returned unchanged rather than "".
        val df = SimpleDateFormat("dd-MMM-yyyy")
        try {
            val d: Date = df.parse(theDate)
            // The output pattern is built from the R.string.dateformat resource plus a two-digit
            // year.
            return SimpleDateFormat("${context.resources.getString(R.string.dateformat)}/yy").format(d)
        } catch (e: Exception) {
            return theDate
        }
    }

    /**
     * Provides the date from journey data, formatted as specified by SimpleDateFormat
     *
     * @param journeyDate The date of the journey
     * @param context The Context in which to use app resources
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    fun getDateFromJourneyDate(journeyDate : String, context: Context): String {
        try {
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            df.timeZone = TimeZone.getTimeZone("UTC")
            // The journey timestamp is read as UTC and then formatted in the device's default
            // zone, so the date shown can move a day from the stored one near midnight.
            val d: Date = df.parse(journeyDate)
            val dfn = SimpleDateFormat("${context.resources.getString(R.string.dateformat)}/yy")
            dfn.timeZone = TimeZone.getDefault()
            return dfn.format(d)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Provides the date from report data, formatted as specified by SimpleDateFormat
     *
     * @param journeyDate The date of the journey
     * @param context The Context in which to use app resources
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    fun getDateFromReport(journeyDate : String, context: Context): String {
        try {
            val df = SimpleDateFormat("dd/MM/yyyy")
            val d: Date = df.parse(journeyDate)
            // Unlike the other getters, this one appends a four-digit year.
            return SimpleDateFormat("${context.resources.getString(R.string.dateformat)}/yyyy").format(d)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Provides today's date, formatted as specified by SimpleDateFormat
     *
     * @param context The Context in which to use app resources
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    fun getTodaysDate(context: Context): String {
        try {
            val d = Date()
            val dfn = SimpleDateFormat("${context.resources.getString(R.string.dateformat)}/yy")
            dfn.timeZone = TimeZone.getDefault()
            return dfn.format(d)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Provides a date formatted as per journey data (yyyy-MM-dd'T'HH:mm:ss)
     *
     * @param journeyDate The date of the journey
     * @param utc If false then use default format, if true use UTC
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    fun convertDateToJourneyDate(journeyDate : String, utc: Boolean = false): String {
        try {
            val df = SimpleDateFormat("dd MM yyyy HH:mm:ss")
            if (utc) df.timeZone = TimeZone.getTimeZone("UTC")
            val d: Date = df.parse(journeyDate)
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Converts a date string provided by a date picker into a String formatted as per journey data (yyyy-MM-dd'T'HH:mm:ss)
     *
     * @param journeyDate The date of the journey
     *
     * @return String containing a date formatted as specified by SimpleDateFormat
     */
    fun convertDatePickerToJourneyDate(journeyDate: String): String {
        try {
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            df.timeZone = TimeZone.getDefault()
            val d: Date = df.parse(journeyDate)
            // This is the reverse of getDateFromJourneyDate. The picker value is read as local
            // time and written out as UTC in the same pattern.
            val dfn = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            dfn.timeZone = TimeZone.getTimeZone("UTC")
            return dfn.format(d)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Provides a String format for the most readable form of the current date range
     *
     * @return An int from resources
     */
    fun getReadableRange(): Int {
        // The mapping must stay the same as getReadableRange(range). Any unknown code gives
        // R.string.empty.
        return when(currentDateRange) {
            11 -> R.string.today
            12 -> R.string.yesterday
            13 -> R.string.sevendays
            14 -> R.string.thirtydays
            else -> R.string.empty
        }
    }

    /**
     * Extracts a time string from a date date
     *
     * @param datex The date
     *
     * @return The time substring extracted from datex
     */
    fun extractTimeFromStringDate(datex: String?) : String{
        val date: String? = datex?.trim()
        // Null, empty and whitespace-only input all return "".
        if (date == null || TextUtils.isEmpty(date)) return ""
        // The time runs from after the last space up to the last colon, so seconds are dropped.
        // For example, "x 09:30:15" gives "09:30".
        val tidx = date.lastIndexOf(' ')
        val ssidx = date.lastIndexOf(':')
        return date.substring(tidx + 1, ssidx)
    }

    /**
     * Provides the time of a journey date (yyyy-MM-dd'T'HH:mm:ss) in 24hr notation
     *
     * @param journeyDate The date of the journey
     *
     * @return String containing a time formatted as specified by SimpleDateFormat
     */
    fun getTimeFromJourneyDate(journeyDate : String): String {
        try {
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // The string is parsed and formatted in the default zone with no conversion, so the
            // time comes back exactly as written.
            val d: Date = df.parse(journeyDate)
            return SimpleDateFormat("HH:mm").format(d)
        } catch (e: Exception) {
            return ""
        }
    }

    //endregion

    //region Minutes / Time Conversion

    /**
     * Converts time in 24hr notation (eg "09:30") into minutes
     *
     * @param time The time in 24hr notation
     *
     * @return The number of minutes
     */
    fun getMinutesFromStringTime(time: String): Int {
        var minutes = 0
        if (!TextUtils.isEmpty(time)) {
            val timing: Array<String> =
                time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (timing.size == 2) {
                minutes =
                    convertToInt(timing[0]) * Constants.SECONDS_PER_MINUTE + convertToInt(timing[1])
            }
        }
        return minutes
    }

    /**
     * Converts minutes to a 24hr notation (eg "09:30")
     *
     * @param minutes The number of minutes
     *
     * @return The time in 24hr notation
     */
    fun convertMinutesToStringTime(minutes: Int): String {
        // Integer division and remainder split the minutes into hours and minutes. With 60 per
        // hour, 570 gives "9:30". The hour is not zero-padded but the minutes are.
        val h = minutes / Constants.MINUTES_PER_HOUR
        val m = minutes % Constants.MINUTES_PER_HOUR
        return "$h:" + if (m < 10) "0$m" else m
    }

    /**
     * Provides the current time moved forward by the given offset in seconds, in 12hr notation (eg "8:35 PM")
     *
     * @param seconds The offset
     *
     * @return The time in 12hr notation
     */
    fun convertSecondsToNowTime(seconds: Int): String {
        val date = Date(Date().time + seconds * Constants.MILLISECONDS_PER_SECOND)
        val simpleDateFormat = SimpleDateFormat("hh:mm a")
        simpleDateFormat.timeZone = TimeZone.getDefault()
        return simpleDateFormat.format(date)
    }

    /**
     * Provides a String representation of the number of Units extracted from seconds (eg "1 minute", "5 hour 30 minute", "1 day 9 hour 17 minute")
     *
     * @param seconds The number of seconds to convert into Units
     * @param context The Context in which to use app resources
     *
     * @return The String representation of the Units
     */
    fun transformSecondsToUnitsStringWithLocaleAndConfig(
        seconds: Int,
        context: Context
    ): String {
        // Whole units are taken by integer division and leftover seconds are dropped. With
        // 60/60/24 constants, 90061 gives minuteTotal 1501, hourTotal 25, minutes 1, days 1 and
        // hours 1, which is "1 day 1 hour 1 minute".
        val minuteTotal: Int = (seconds / Constants.SECONDS_PER_MINUTE)
        val hourTotal: Int = (minuteTotal / Constants.MINUTES_PER_HOUR)
        val minutes: Int = (minuteTotal % Constants.MINUTES_PER_HOUR)
        val days: Int = (hourTotal / Constants.HOURS_PER_DAY)
        val hours: Int = (hourTotal % Constants.HOURS_PER_DAY)
        val string = StringBuilder()
        // Below one hour only the minutes are shown, so 59 seconds gives "0 minute". Below one day
        // the hours are not split into days.
        if (days == 0) {
            if (hourTotal == 0) {
                string.append(minuteTotal).append(" ")
                    .append(context.resources.getString(R.string.text_ejtf_minute))
            } else {
                string.append(hourTotal).append(" ")
                    .append(context.resources.getString(R.string.text_ejtf_hour)).append(" ")
                    .append(minutes).append(" ")
                    .append(context.resources.getString(R.string.text_ejtf_minute))
            }
        } else {
            string.append(days).append(" ").append(context.resources.getString(R.string.text_ejtf_day))
                .append(" ").append(hours).append(" ")
                .append(context.resources.getString(R.string.text_ejtf_hour)).append(" ")
                .append(minutes).append(" ")
                .append(context.resources.getString(R.string.text_ejtf_minute))
        }
        return string.toString()
    }
    //endregion

    /**
     * Provides a String format for the most readable form of a specified date range
     *
     * @param range The date range
     *
     * @return An int from resources
     */
    fun getReadableRange(range : Int): Int {
        return when(range) {
            11 -> R.string.today
            12 -> R.string.yesterday
            13 -> R.string.sevendays
            14 -> R.string.thirtydays
            else -> R.string.empty
        }
    }

}
