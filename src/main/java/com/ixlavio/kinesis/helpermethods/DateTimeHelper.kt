/*
 * Converts between Date values and the string formats used for journeys and display, treating
 * local times as the device's default time zone. JourneyDateFromDate and StartDateFromDate both
 * render a date as local midnight with a zone name. The journey version then passes that string
 * through UTCStringfromLocalString, which parses it again and prints it in UTC with no zone.
 */
package com.ixlavio.kinesis.helpermethods

import android.content.Context
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Negative counts move back in time, and the time of day is kept.
 */
fun DatePlus(numberOfDays : Int) : Date {
    val cal = Calendar.getInstance()
    cal.add(Calendar.DATE,numberOfDays)
    return cal.time
}

/**
 * E.g. in a UTC+1 zone, local midnight comes out as 23:00 of the previous day; any failure yields
 * an empty string.
 */
fun JourneyDateFromDate(date : Date) : String {
    try {
        val formatDate = SimpleDateFormat("yyyy-MM-dd'T00:00:00' z")
        formatDate.setTimeZone(TimeZone.getDefault())
        val dateString = formatDate.format(date)

        return UTCStringfromLocalString(dateString)
    } catch (e : Exception) {
        return ""
    }

}

/**
 * Keeps the zone suffix and does no UTC conversion.
 */
fun StartDateFromDate(date : Date) : String {
    try {
        val formatDate = SimpleDateFormat("yyyy-MM-dd'T00:00:00' z")
        return formatDate.format(date).toString()
    } catch (e: Exception) {
        return ""
    }

}

@Throws(ParseException::class)
fun UTCStringfromLocalString(localString : String) :String {
    LoggingService.sharedService.Log("Local string = " + localString)
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z")
    format.setTimeZone(TimeZone.getDefault())
    val date = format.parse(localString)
    val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
    val utcString = utcFormat.format(date)
    LoggingService.sharedService.Log("UTC = " + utcString)
    return utcString
}

fun dateToReadableString(theDate : Date, context: Context) : String {
    val readableDate = SimpleDateFormat(context.resources.getString(R.string.dateformat) + "/yy")
    val strDate = readableDate.format(theDate)
    return strDate
}

fun timeToReadableString(theDate : Date) : String {
    val readableDate = SimpleDateFormat("HH:mm")
    val strDate = readableDate.format(theDate)
    return strDate
}

fun datetimeToReadableString(theDate : Date, context: Context) : String {
    val readableDate = SimpleDateFormat(context.resources.getString(R.string.dateformat) + "/yy HH:mm")
    val strDate = readableDate.format(theDate)
    return strDate
}

/**
 * Parses in the default zone and returns epoch milliseconds; on a parse failure it logs the error
 * and returns the current time instead of throwing.
 */
fun longfromLocalString(localString : String) :Long {
    try {
        LoggingService.sharedService.Log("Local string = " + localString)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = format.parse(localString)
        val uTime = date.time
        return uTime
    } catch (e : Exception) {
        LoggingService.sharedService.LogError(e.toString())
        return Date().time
    }
}
