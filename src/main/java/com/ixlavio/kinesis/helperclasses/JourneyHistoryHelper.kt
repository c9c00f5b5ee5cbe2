/*
 * Keeps shared state for a journey-history screen and turns a date-range code into start and end
 * date strings. SetDateRange maps a selector position to a code in currentDateRange, and
 * StartDateForJourneys and EndDateForJourneys then read that code. The ForDate variants take the
 * code as an argument instead. The selection fields are plain shared storage, and the three Get
 * methods choose between driver and service values by whether driverID is empty.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Driver_ID_Type
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.helpermethods.DatePlus
import com.ixlavio.kinesis.helpermethods.JourneyDateFromDate
import com.ixlavio.kinesis.helpermethods.StartDateFromDate
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.SECOND
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class JourneyHistoryHelper {

    // Date range codes: 11 = today, 12 = yesterday, 13 = this week
    public var currentDateRange: Int = 13
    public var dateRangeIndex = 0
    public var groupsToSelect = arrayListOf<String>()
    public var driversToSelect = arrayListOf<String>()
    public var vehiclesToSelect = arrayListOf<String>()
    public var sortType: Journey_Sort_Type = Journey_Sort_Type.Individual_Driver
    public var driverType: Driver_ID_Type = Driver_ID_Type.Service_ID_User
    public var serviceID: String = ""
    public var driverID: String = ""
    public var driverLocked: Boolean = false
    public var titleToShow: String = ""
    public var driverDetails: String = ""
    public val distanceTitle: String = ""
    public var startDate: String = ""
    public var endDate: String = ""
    public var currentJourneyHistories: History = History()
    public val fuelMeasurement: String = ""


    public var currentVehicle: VehicleModel? = null
    public var currentDevices: List<VehicleModel>? = null



    /**
     * Range 12 ends at the current moment; every other code, including today and the week, ends at
     * DatePlus(1).
     */
    public fun EndDateForJourneys(): String
    {
        if (currentDateRange == 12)
        {
            return JourneyDateFromDate(Date())
        }
        return JourneyDateFromDate(DatePlus(1))
    }

    /**
     * Starts from midnight of the current day, then steps back by the code in currentDateRange: 11
     * keeps today, 12 goes back one day, and 13 or any other value goes back six days.
     */
    public fun StartDateForJourneys(): String
    {
        val calendar = GregorianCalendar()
        calendar.set(HOUR_OF_DAY , 0)
        calendar.set(MINUTE , 0)
        calendar.set(SECOND , 0)
        calendar.set(MILLISECOND , 0)
        calendar.setTimeZone(TimeZone.getDefault())
        LoggingService.sharedService.Log("Timezone = " + TimeZone.getDefault())
        when(currentDateRange)
        {
            11 -> {
                return JourneyDateFromDate(calendar.time);
            }
            12 ->
            {
                calendar.add(DAY_OF_MONTH,-1)
                return JourneyDateFromDate(calendar.time);
            }
            else ->
            {
                calendar.add(DAY_OF_MONTH,-6)
                return JourneyDateFromDate(calendar.time);
            }
        }
    }
    /**
     * Does the same calculation but formats with StartDateFromDate; the parameter shadows the
     * dateRangeIndex field, so the field is not read, and the default of 13 gives the six-day
     * span.
     */
    public fun StartDateForJourneysForDate(dateRangeIndex: Int = 13): String
    {
        val calendar = GregorianCalendar()
        calendar.set(HOUR_OF_DAY , 0)
        calendar.set(MINUTE , 0)
        calendar.set(SECOND , 0)
        calendar.set(MILLISECOND , 0)
        calendar.setTimeZone(TimeZone.getDefault())
        LoggingService.sharedService.Log("Timezone = " + TimeZone.getDefault())
        when(dateRangeIndex)
        {
            11 -> {
                return StartDateFromDate(calendar.time);
            }
            12 ->
            {
                calendar.add(DAY_OF_MONTH,-1)
                return StartDateFromDate(calendar.time);
            }
            else ->
            {
                calendar.add(DAY_OF_MONTH,-6)
                return StartDateFromDate(calendar.time);
            }
        }
    }
    public fun EndDateForJourneysForDate(dateRangeIndex: Int = 13): String
    {
        if (dateRangeIndex == 12)
        {
            return JourneyDateFromDate(Date())
        }
        return JourneyDateFromDate(DatePlus(1))
    }
    /**
     * Maps selector position to range code: 0 gives 13, 1 gives 12 and 2 gives 11. Any other value
     * leaves currentDateRange unchanged but is still stored in dateRangeIndex, so the two fields
     * can disagree.
     */
    public fun SetDateRange(dateRange: Int)
    {
        when(dateRange)
        {
            0 -> {
                currentDateRange = 13
            }
            1 -> {
                currentDateRange = 12
            }
            2 -> {
                currentDateRange = 11
            }
        }
        dateRangeIndex = dateRange
    }
    /**
     * An empty driverID means service mode; GetSearchType and GetSearchByType test the same
     * condition, so all three stay in step.
     */
    public fun GetSelectedID(): String
    {
        return if(driverID.isEmpty()) serviceID else driverID
    }
    public fun GetSearchType(): String
    {
        return if(driverID.isEmpty()) "service_id" else "driver_id"
    }
    public fun GetSearchByType(): String
    {
        return if(driverID.isEmpty()) "8" else "11"
    }
    companion object
    {
        // Created once when the companion loads; @JvmField exposes it to Java as a static field,
        // and getInstance returns this same object.
        @JvmField val instance: JourneyHistoryHelper = JourneyHistoryHelper()
        fun getInstance() = instance
    }
}
