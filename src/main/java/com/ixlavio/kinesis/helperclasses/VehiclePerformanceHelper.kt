package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.helpermethods.DatePlus
import com.ixlavio.kinesis.helpermethods.JourneyDateFromDate
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * All the relevant vehicle performance data in use at any given time
 */
class VehiclePerformanceHelper {
    companion object {

        //Thread safe singleton using object
        @JvmField val instance = VehiclePerformanceHelper()
        fun getInstance() = instance
    }

    var distanceTitle : String = ""
    var fuelMeasurement : String = ""
    var currentDevices = arrayListOf<VehicleModel>()
    // 11 = today, 12 = yesterday, 13 = last 7 days, 14 = last 30 days
    var currentDateRange = 13
    var selectedSummary = VPerformanceSummary()
    var startDate : String = ""
    var endDate : String = ""
    var groupsToSelect = arrayListOf<String>()
    var driversToSelect = arrayListOf<String>()
    var vehiclesToSelect = arrayListOf<String>()
    var allDriversToSelect = arrayListOf<String>()
    var sortType : Journey_Sort_Type = Journey_Sort_Type.Individual_Vehicle

    /** Maps a selection index (0 = 7 days, 1 = 30 days) onto the current date range */
    fun SetDateRange(dateRange : Int) {
        // Any index other than 0 or 1 leaves currentDateRange unchanged.
        when(dateRange) {
            0 -> currentDateRange = 13
            1 -> currentDateRange = 14
        }
    }

    /** Gets the formatted date for the End Date as needed when passing to reports */
    fun EndDateForJourneysForDate(dateRange : Int = 13) = if (dateRange == 12) JourneyDateFromDate(Date()) else JourneyDateFromDate(
        DatePlus(1))

    /** Gets the formatted date for the Start Date as needed when passing to reports */
    fun StartDateForJourneysForDate(dateRange : Int = 13) : String {
        val calendar = GregorianCalendar()
        // The time fields are cleared before the day arithmetic, so every start date falls on
        // midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.timeZone = TimeZone.getDefault()
        LoggingService.sharedService.Log("Timezone = ${TimeZone.getDefault()}")

        when(dateRange) {
            // The offset is -6 rather than -7 because today is counted as one of the seven days.
            13 -> calendar.add(Calendar.DATE, -6)
            14 -> calendar.add(Calendar.DATE, -29)
            12 -> calendar.add(Calendar.DATE, -1)
            // For today, the start is this morning's midnight with no offset.
            11 -> return JourneyDateFromDate(calendar.time)
            else -> calendar.add(Calendar.DATE, -1)
        }

        return JourneyDateFromDate(calendar.time)
    }

    /** Gets the formatted date for the End Date as needed when passing to reports */
    fun EndDateForJourneys() = JourneyDateFromDate(
        DatePlus(1))

    /** Gets the formatted date for the Start Date as needed when passing to reports */
    fun StartDateForJourneys() : String {
        val calendar = GregorianCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.timeZone = TimeZone.getDefault()
        LoggingService.sharedService.Log("Timezone = ${TimeZone.getDefault()}")

        // This reads currentDateRange, while StartDateForJourneysForDate reads its argument. Keep
        // their offsets the same.
        when(currentDateRange) {
            13 -> calendar.add(Calendar.DATE, -6)
            14 -> calendar.add(Calendar.DATE, -29)
            12 -> calendar.add(Calendar.DATE, -1)
            11 -> return JourneyDateFromDate(calendar.time)
            else -> calendar.add(Calendar.DATE, -6)
        }

        return JourneyDateFromDate(calendar.time)
    }

}
