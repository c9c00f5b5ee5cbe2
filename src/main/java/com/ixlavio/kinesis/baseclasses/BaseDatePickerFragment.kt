/*
 * Base fragment that adds a three-step date-range picker and builds the requests for event
 * summaries, event breakdowns and company performance. SetUpDatePicker wires the arrow buttons and
 * fills dateRanges. The cycle methods move currentDateRangeIndex, SetDateRangeStuff mirrors it
 * into performance or history according to selectedPickerType, and UpdateDateView relabels the bar
 * and calls the UpdateFragment hook. onResume reads the index back from that shared state, so a
 * range chosen in one fragment carries over to another of the same picker type. Each request
 * method clears the shared params map, fills it and posts it.
 */
package com.ixlavio.kinesis.baseclasses

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.models.individual.DateRange
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import java.io.UnsupportedEncodingException
import java.util.TimeZone

open class BaseDatePickerFragment : BaseFragment() {
    var dateText: TextView? = null
    var leftButton: LinearLayout? = null
    var dateBar: LinearLayout? = null
    var rightButton: LinearLayout? = null


    override var currentDeviceBase = PositionModel()
    var dateRanges: ArrayList<DateRange> = ArrayList()
    /**
     * Starts at 2, the Today entry once SetUpDatePicker has filled dateRanges; onResume overwrites
     * it from performance or history.
     */
    var currentDateRangeIndex = 2
    lateinit var currentDateRange: DateRange
    var driverSummary = EventSummary()
    /**
     * 0 ties the picker to performance state, 1 to history state; any other value stores the
     * choice nowhere.
     */
    var selectedPickerType: Int = 0
    var currentSummaryToGet = 13


    protected fun SetUpDatePicker(view: LinearLayout, initialDate: Int = 2, include30: Boolean = false) {
        dateText = view.findViewById(R.id.date_text)

        leftButton = view.findViewById(R.id.date_left)
        leftButton?.setOnClickListener {
            leftButton?.let {
                it.fsSend(fragmentID, "Date_Left")
            }
            cycleBottomLeft()
        }
        dateBar = view.findViewById(R.id.date_selector_bar)

        rightButton = view.findViewById(R.id.date_right)
        rightButton?.setOnClickListener {
            rightButton?.let {
                it.fsSend(fragmentID, "Date_Right")
            }
            cycleBottomRight()
        }

        // IDs 13, 12 and 11 are the values sent as date_preset, and their order fixes what the
        // arrows step through.
        dateRanges = ArrayList()
        dateRanges.add(DateRange(13, R.string.wrd_previous7days_label))
        dateRanges.add(DateRange(12, R.string.yesterday))
        dateRanges.add(DateRange(11, R.string.today))

        dateText?.fsShow()
        leftButton?.fsShow()
        rightButton?.fsShow()
    }

    protected fun cycleBottomRight() {
        // Moves down the list and wraps: Today (2) to Yesterday (1) to Previous 7 days (0) and
        // back to Today.
        currentDateRangeIndex--
        if (currentDateRangeIndex < 0) currentDateRangeIndex = dateRanges.size - 1
        SetDateRangeStuff()
        UpdateDateView()
    }

    protected fun cycleBottomLeft() {
        // Moves up the list and wraps: Previous 7 days (0) to Yesterday (1) to Today (2) and back
        // to Previous 7 days.
        currentDateRangeIndex++
        if (currentDateRangeIndex >= dateRanges.size) currentDateRangeIndex = 0
        SetDateRangeStuff()
        UpdateDateView()
    }

    fun SetDateRangeStuff() {
        // Throws if dateRanges is empty or the index is out of range, so SetUpDatePicker must run
        // first.
        currentDateRange = dateRanges[currentDateRangeIndex]
        when (selectedPickerType) {
            0 -> {
                performance.currentSelectedDateRange = currentDateRangeIndex
                performance.currentDateRange = currentDateRange.rangeID
            }
            1 -> {
                history.dateRangeIndex = currentDateRangeIndex
                history.currentDateRange = currentDateRange.rangeID
            }
        }
    }

    private fun UpdateDateView() {
        // Runs after SetDateRangeStuff, so the UpdateFragment hook sees the new currentDateRange
        // and the updated shared state.
        dateText?.setText(currentDateRange.rangeDescription)
        UpdateFragment()
    }

    protected open fun UpdateFragment() {
        // override to update
    }

    override fun onResume() {
        super.onResume()
        when (selectedPickerType) {
            0 -> {
                currentDateRangeIndex = performance.currentSelectedDateRange
                // When a custom start and end date are both set they replace the presets, so the
                // arrow bar is hidden; it shows when either is empty.
                if (performance.endDate != "" && performance.startDate != "") {
                    dateBar?.visibility = View.GONE
                } else {
                    dateBar?.visibility = View.VISIBLE
                }
            }

            1 -> {
                currentDateRangeIndex = history.dateRangeIndex
                if (history.endDate != "" && history.startDate != "") {
                    dateBar?.visibility = View.GONE
                } else {
                    dateBar?.visibility = View.VISIBLE
                }
            }
        }
        // The restored index must lie within 0 to 2, and dateRanges must already be filled, or
        // this lookup throws.
        currentDateRange = dateRanges[currentDateRangeIndex]
        dateText?.setText(currentDateRange.rangeDescription)
    }

    protected fun CallDriverSummary() {

        // The selection is saved in settings before the request, then the search type string
        // itself becomes a parameter name whose value is the selected ID.
        val postItem = performance.GetSelectedID()
        val searchByType = performance.GetSearchByType()
        val theType = performance.GetSearchType()
        settings.writeString(
            SettingsConstants.SettingsKeys.Selected_ID_Type,
            theType
        )
        settings.writeString(
            SettingsConstants.SettingsKeys.Selected_Service_ID,
            postItem
        )
        settings.writeString(
            SettingsConstants.SettingsKeys.Selected_Search_Type,
            searchByType
        )
        // params is shared with the other request methods, so clearing it keeps keys such as
        // include_event_breakdowns from an earlier call out of this one.
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params[theType] = postItem
        params["search_by_type"] = searchByType
        // Custom dates go as date_start_utc and date_end_utc; otherwise the preset comes from
        // performance.currentDateRange, which SetDateRangeStuff keeps only for picker type 0.
        if (performance.endDate != "" && performance.startDate != "") {
            // send custom date range
            params["date_start_utc"] = performance.startDate
            params["date_end_utc"] = performance.endDate
        } else {
            params["date_preset"] = performance.currentDateRange.toString()
        }
        params["user_timezone"] = TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        networkCall = NetworkCalls.Get_Event_Summary
        // If getPostDataString throws, no request is sent and only the stack trace is printed.
        try {
            val postString = getPostDataString(params)
            PostNetworkRequest(
                urlConstructor.eventSummary,
                postString,
                MEDIA_TYPE_FORM
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    protected fun GetIndividualSummaries() {
        val postItem = performance.GetSelectedID()
        val searchByType = performance.GetSearchByType()
        val theType = performance.GetSearchType()

        settings.writeString(
            SettingsConstants.SettingsKeys.Selected_ID_Type,
            theType
        )
        settings.writeString(
            SettingsConstants.SettingsKeys.Selected_Service_ID,
            postItem
        )
        settings.writeString(
            SettingsConstants.SettingsKeys.Selected_Search_Type,
            searchByType
        )
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params[theType] = postItem
        params["search_by_type"] = searchByType
        // Unlike CallDriverSummary, custom dates go as date_start and date_end, and the preset
        // comes from this fragment's currentDateRange.
        if (performance.endDate != "" && performance.startDate != "") {
            // send custom date range
            params["date_start"] = performance.startDate
            params["date_end"] = performance.endDate
        } else {
            params["date_preset"] = currentDateRange.rangeID.toString()
        }
        params["user_timezone"] = TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        params["event_type"] = performance.currentSelectedEventType.toString()
        params["include_event_icons"] = "true"
        // Event type 11 gets event icons but no breakdowns; any other type asks for both.
        if(performance.currentSelectedEventType != 11)
            params["include_event_breakdowns"] = "true"


        networkCall = NetworkCalls.Get_Event_Breakdown
        try {
            val postString = getPostDataString(params)
            PostNetworkRequest(
                urlConstructor.eventBreakdowns,
                postString,
                MEDIA_TYPE_FORM
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    protected open fun ProcessSummary() {
        //override
    }

    override fun PostVehicleCall() {
        //override
    }


    fun CallHistory() {
        // Sends only the customer ID, encoded as JSON rather than the form encoding the summary
        // calls use.
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        networkCall = NetworkCalls.Get_Company_Performance
        try {
            val postString = getPostJSONString(params)
            PostNetworkRequest(
                urlConstructor.companyPerformance,
                postString,
                MEDIA_TYPE_JSON
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

}
