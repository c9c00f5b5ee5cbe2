/*
 * Lists the event breakdowns for the event type held in the shared performance object and lets the
 * user open one. On each resume the list is cleared and CallDriverEvents copies the selected event
 * type into currentSummaryToGet, sets the matching icon and asks the base class to fetch
 * summaries. parseSuccess parses only Get_Event_Breakdown responses into detailedReport, then
 * posts ProcessSummary to the UI thread, which binds a SelectEventSeverityAdapter. Tapping a row
 * that has events copies its items and colours into the performance object before navigating to an
 * item selector.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.iconForEvent
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.views.adapters.SelectEventSeverityAdapter

/**
 * Fragment for displaying the number of events that have occurred in the summary period
 * This is a subclass of BaseDatePickerFragment and must be initialised with a Fragment Index value.
 */

class DriverPerformanceEventSelectorFragment : BaseDatePickerFragment() {

    /**
     * Last parsed breakdown response; it stays null until a Get_Event_Breakdown reply arrives, and
     * ProcessSummary does nothing while it is null.
     */
    private var detailedReport : DetailedReport? = null
    var listView : ListView? = null
    var iconImage : ImageView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_driver_performance_event_selector, container, false) as LinearLayout
        SetUpDatePicker(view)
        listView = view.findViewById(R.id.event_list)
        iconImage = view.findViewById(R.id.event_icon)

        // The cast assumes every adapter item is a DetailedReportEventBreakdowns; a count of "0",
        // "-" or "00:00" makes the tap do nothing.
        listView?.setOnItemClickListener { parent, viewItem, position, id ->

            val selectedEvent = parent?.getItemAtPosition(position) as DetailedReportEventBreakdowns
            // Only breakdowns that actually contain events can be opened
            if (selectedEvent.number_of_events != "0" && selectedEvent.number_of_events != "-" && selectedEvent.number_of_events != "00:00") {
                // The chosen items and colours are stored before NavigateTo, so they are already
                // in place when the next fragment opens.
                performance.currentEventList = selectedEvent.items
                performance.currentColours = selectedEvent.displayColours
                // Event type 13 has its own speed item selector
                if (performance.currentSelectedEventType == 13) {
                    NavigateTo(Fragments.Driver_Performance_Speed_Item_Selector)
                } else {
                    NavigateTo(Fragments.Driver_Performance_Event_Item_Selector)
                }
            }
        }



        view.findViewById<TextView>(R.id.title_1).fsShow()
        view.findViewById<TextView>(R.id.title_2).fsShow()
        view.findViewById<TextView>(R.id.title_3).fsShow()
        iconImage?.fsShow()
        return view
    }


    override fun onResume() {
        super.onResume()
        // Removing the adapter first keeps stale rows from the last event type off screen while
        // the new request runs.
        listView?.adapter = null
        CallDriverEvents()
    }

    fun CallDriverEvents() {
        // One value drives both the request and the icon, so the icon always matches the summary
        // being fetched.
        currentSummaryToGet = performance.currentSelectedEventType
        iconImage?.setImageResource(iconForEvent(currentSummaryToGet))
        GetIndividualSummaries()
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        log.LogLongEntry(response)

        // Replies to any other network call get only the base handling and the log entry.
        if (networkCall == NetworkCalls.Get_Event_Breakdown) {
            detailedReport = gson.fromJson(response, DetailedReport::class.java)
            // The list view is only touched on the UI thread; if activity is null the report is
            // kept but never shown.
            activity?.runOnUiThread { ProcessSummary() }
        }
    }

    override fun ProcessSummary() {
        detailedReport?.let{
            performance.distanceToDisplay = it.distance_unit
            // The adapter is bound only when both mActivity and listView exist, otherwise the list
            // stays empty.
            mActivity?.let{pTA->
                listView?.let{pl->
                    pl.adapter = SelectEventSeverityAdapter(pTA, it.data.eventBreakdowns)
                }
            }
        }
    }

    /**
     * Re-runs the same request as onResume but leaves the current adapter in place until new data
     * arrives.
     */
    override fun UpdateFragment() {
        CallDriverEvents()
    }

    companion object {
        /**
         * The Fragments value goes into fragmentID directly and its ordinal into the arguments
         * under "index".
         */
        fun newInstance(index : Fragments): DriverPerformanceEventSelectorFragment {
            val fragment = DriverPerformanceEventSelectorFragment()
            val b = Bundle()
            fragment.fragmentID = index
            b.putInt("index", index.ordinal)
            fragment.arguments = b
            return fragment
        }
    }
}
