/*
 * Loads the event breakdown for the selected ID and event type, and lists its items so the user
 * can pick one. onResume sets the title and calls GetIndividualSummaries. That method saves the
 * selection to settings, builds the form parameters, sets networkCall and posts the request.
 * parseSuccess parses only a Get_Event_Breakdown response into detailedReport, then runs
 * ProcessSummary on the UI thread. ProcessSummary copies the distance unit and items into
 * performance and binds the adapter. Tapping a row stores the item as performance.currentEvent and
 * opens the event map, unless the item is private.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.titleForEvent
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportItem
import com.ixlavio.kinesis.views.adapters.SelectIdlingItemAdapter
import java.io.UnsupportedEncodingException
import java.util.TimeZone

class DriverPerformanceIdlingItemSelectorFragment : BaseListFragment() {
    /**
     * Written by parseSuccess and read by ProcessSummary, it stays null until a breakdown response
     * has been parsed.
     */
    private var detailedReport: DetailedReport? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_driver_performance_idling_item_selector, container, false)
        val title = v.findViewById<TextView>(R.id.title_1)
        title.fsShow()
        val driverId = v.findViewById<TextView>(R.id.title_2)
        driverId.fsShow()
        val dt = v.findViewById<TextView>(R.id.title_3)
        dt.fsShow()
        return v
    }

    override fun onResume() {
        super.onResume()
        mActivity?.let {
            // This runs on every resume, so the title is reset and the breakdown is requested
            // again each time the fragment returns to the foreground.
            val evt = titleForEvent(performance.currentSelectedEventType)
            AddTitle(it.getString(evt))
            GetIndividualSummaries()
        }
    }

    protected fun GetIndividualSummaries() {
        val currentId: String = performance.GetSelectedID()
        val searchType: String = performance.GetSearchByType()
        val idType: String = performance.GetSearchType()
        settings.writeString(SettingsConstants.SettingsKeys.Selected_ID_Type, idType)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Service_ID, currentId)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Search_Type, searchType)
        // params is reused across requests, so it is cleared to keep keys from an earlier call out
        // of this one.
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // The parameter name is the search type value itself, so the ID is sent under whatever key
        // GetSearchType returns.
        params[idType] = currentId
        params["search_by_type"] = searchType
        // Explicit dates are sent only when both are non-empty; if either is blank, only the
        // preset range is sent, so the two modes never mix.
        if (performance.endDate != "" && performance.startDate != "") {
            params["date_start"] = performance.startDate
            params["date_end"] = performance.endDate
        } else {
            params["date_preset"] = performance.currentDateRange.toString()
        }
        params["user_timezone"] = TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        // Concatenating with the empty string turns the event type into its string form.
        params["event_type"] = "" + performance.currentSelectedEventType
        params["include_event_icons"] = "true"
        params["include_event_breakdowns"] = "true"
        // networkCall must be set before posting, because parseSuccess uses it to pick how to
        // handle the response.
        networkCall = NetworkCalls.Get_Event_Breakdown
        try {
            val postData: String = getPostDataString(params)
            val url: String = urlConstructor.eventBreakdowns
            PostNetworkRequest(url, postData, MEDIA_TYPE_FORM)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        // Responses for any other network call are ignored here.
        when (networkCall) {
            NetworkCalls.Get_Event_Breakdown -> {
                this.detailedReport = gson.fromJson(response, DetailedReport::class.java)
                // The list adapter is replaced on the UI thread. If the fragment has no activity,
                // ProcessSummary does not run and the parsed report is only kept in the field.
                this.activity?.runOnUiThread(Runnable { ProcessSummary() })
            }
            else -> {}
        }
    }

    fun ProcessSummary() {
        if (this.detailedReport != null) {
            this.performance.distanceToDisplay = this.detailedReport!!.distance_unit
            // The items are stored on performance, so the adapter and later screens work from the
            // same list.
            this.performance.currentEventList = (this.detailedReport!!.data.items)
            if (mActivity != null) {
                listAdapter = SelectIdlingItemAdapter(mActivity!!, this.performance.currentEventList)
            }
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID)))
        // The adapter is built from currentEventList, so each row item is a DetailedReportItem.
        val model: DetailedReportItem = listAdapter!!.getItem(position) as DetailedReportItem
        performance.currentEvent = model

        // A private item is still stored as the current event, but the user stays on this list.
        if (!model.is_private) {
            NavigateTo(Fragments.Driver_Performance_Event_Map)
        }
    }

    companion object {
        /**
         * fragmentID is set on the instance directly, and the section's ordinal is also stored
         * under "x" in the arguments.
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceIdlingItemSelectorFragment {
            val fragment = DriverPerformanceIdlingItemSelectorFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
