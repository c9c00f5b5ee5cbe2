/*
 * Holds mutable driver performance report state in one shared companion instance, so every caller
 * that reads `instance` sees and changes the same fields. It also turns date range codes into
 * journey start and end date strings. `SetDateRange` turns a header index into a code stored in
 * `currentDateRange`. Callers can pass that code to `StartDateForJourneysForDate` and
 * `EndDateForJourneysForDate`, which default to 13 when no code is given. Whether `driverID` is
 * empty decides whether the search getters target a driver or a service.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.helpermethods.DatePlus
import com.ixlavio.kinesis.helpermethods.JourneyDateFromDate
import com.ixlavio.kinesis.models.performance.DetailedReportDisplayColours
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.models.performance.DetailedReportItem
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class DriverPerformanceHelper {
    companion object {
        @JvmField val instance = DriverPerformanceHelper()
        fun getInstance() = instance
    }
    var currentDriverPerformance: EventSummary? = null
    var driverLocked = false
    var currentSelectedDateRange = 1
    var currentEventList: ArrayList<DetailedReportItem> = arrayListOf()
    var currentEvent: DetailedReportItem = DetailedReportItem()
    var currentVehicle: VehicleModel? = null
    var currentColours: DetailedReportDisplayColours = DetailedReportDisplayColours()
    var currentSpeedBreakdownList = DetailedReportEventBreakdowns()
    var currentSelectedEventType = 0

    var sortType: Journey_Sort_Type = Journey_Sort_Type.Individual_Driver

    var groupsToSelect: ArrayList<String> = arrayListOf()

    // Date range codes: 11 = today, 12 = yesterday, 13 = last seven days
    fun EndDateForJourneysForDate(dateRange: Int = 13): String {

        // Only code 12 ends on today's date. Any other code, including 11, 13 and unknown values,
        // takes the end from `DatePlus(1)`.
        return if (dateRange == 12) {
            JourneyDateFromDate(Date())

        } else {

            JourneyDateFromDate(DatePlus(1))
        }
    }
    var distanceToDisplay: String? = null

    fun StartDateForJourneysForDate(dateRange: Int = 13): String {
        val currentDate = GregorianCalendar()

        // Clearing the time fields anchors the start at local midnight, so the whole first day
        // falls inside the range.
        currentDate.set(Calendar.HOUR_OF_DAY, 0)
        currentDate.set(Calendar.MINUTE, 0)
        currentDate.set(Calendar.SECOND, 0)
        currentDate.set(Calendar.MILLISECOND, 0)
        currentDate.timeZone = TimeZone.getDefault()

        when (dateRange) {

            11 -> {}
            // Any code other than 11 or 12 counts as the seven day range. Going back six days plus
            // today gives seven days: if today is the 10th, the start is the 4th at midnight.
            12 -> currentDate.add(Calendar.DATE, -1)
            else -> currentDate.add(Calendar.DATE, -6)

        }
        return JourneyDateFromDate(currentDate.time)
    }

    // Maps the selected header index to a date range code
    fun SetDateRange(i: Int) {
        // An index outside 0 to 2 leaves `currentDateRange` as it was, but the line after the
        // `when` still stores the index.
        when (i) {

            0 -> currentDateRange =
                13
            1 -> currentDateRange =
                12
            2 -> currentDateRange =
                11
        }
        currentSelectedDateRange = i
    }

    var currentDateRange: Int = 13


    var serviceID  = ""
    var driverID = ""

    var driversToSelect: ArrayList<String> = arrayListOf()
    var vehiclesToSelect: ArrayList<String> = arrayListOf()

    fun GetSelectedID(): String {
        // An empty `driverID` falls back to `serviceID`. The next two getters make the same check,
        // so the id, the key name and the search-by code always agree.
        return if (driverID.isEmpty()) serviceID else driverID
    }

    fun GetSearchType(): String {
        return if (driverID.isEmpty()) "service_id" else "driver_id"
    }

    fun GetSearchByType(): String {
        return if (driverID.isEmpty()) "8" else "11"
    }

    var titleToShow = ""
    var startDate = ""
    var endDate = ""

}
