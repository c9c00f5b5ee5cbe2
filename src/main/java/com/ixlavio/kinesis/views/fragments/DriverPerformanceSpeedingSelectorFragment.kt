/*
 * Shows speeding events broken down by severity for the chosen date range, and lets the user drill
 * into one severity. Each resume clears the list and requests the individual summaries through the
 * base date-picker class. The reply arrives in parseSuccess, where a Get_Event_Breakdown response
 * is parsed into detailedReport. ProcessSummary then runs on the UI thread to publish the distance
 * unit and fill the list. Tapping a row that has events copies that breakdown and its colours into
 * the shared performance state before navigating to the excess selector.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.views.adapters.SelectSpeedSeverityAdapter

class DriverPerformanceSpeedingSelectorFragment: BaseDatePickerFragment() {

    /**
     * Holds the last parsed report; while it is null, ProcessSummary does nothing.
     */
    private var detailedReport: DetailedReport? = null

    var listView: ListView? = null
    var iconImage: ImageView? = null

    companion object {
        fun newInstance(index: Fragments): DriverPerformanceSpeedingSelectorFragment {
            val fragment = DriverPerformanceSpeedingSelectorFragment()
            val args = Bundle()
            fragment.fragmentID = index
            // The section is stored both in fragmentID and as its ordinal under the key "index".
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_driver_performance_speeding_selector, container, false)

        // The root of the layout must be a LinearLayout; the date picker is attached to it before
        // the list and icon are looked up.
        val dateLayout = view as LinearLayout

        SetUpDatePicker(dateLayout)

        listView = dateLayout.findViewById(R.id.event_list)
        iconImage = dateLayout.findViewById(R.id.event_icon)

        val title_1 = dateLayout.findViewById(R.id.title_1) as TextView
        title_1.fsShow()
        val title_2 = dateLayout.findViewById(R.id.title_2) as TextView
        title_2.fsShow()
        val title_3 = dateLayout.findViewById(R.id.title_3) as TextView
        title_3.fsShow()

        listView?.let { listView ->
            listView.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
                val listItem = parent?.getItemAtPosition(position) as DetailedReportEventBreakdowns
                // number_of_events is a string, and rows showing "0" or "-" are not tappable in
                // effect. For example, "0" is ignored, while "3" stores the row and navigates.
                if (listItem.number_of_events != "0" && listItem.number_of_events != "-") {
                    // Both values go into the shared performance state before navigation, because
                    // the next screen reads them from there.
                    performance.currentSpeedBreakdownList = listItem
                    performance.currentColours = listItem.displayColours
                    NavigateTo(Fragments.Driver_Performance_Speed_Excess_Selector)
                }
            }
        }

        return dateLayout
    }

    override fun onResume() {
        super.onResume()

        // Clearing the adapter stops rows from the previous range from showing while the new
        // request is pending.
        listView?.let { listView ->
            listView.adapter = null
        }


        CallDriverEvents()
    }

    /**
     * onResume and UpdateFragment both reload through this single entry point.
     */
    fun CallDriverEvents(){
        GetIndividualSummaries()
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        log.LogLongEntry(response)

        // Only the breakdown call is handled here. The JSON is parsed on the calling thread, with
        // no catch, and only the list update is posted to the UI thread.
        if (networkCall == NetworkCalls.Get_Event_Breakdown){
            detailedReport = gson.fromJson(response, DetailedReport::class.java)
            // If the activity is gone, the parsed report is kept but the list is not filled.
            activity?.runOnUiThread {
                ProcessSummary()
            }
        }
    }

    override fun ProcessSummary() {

        detailedReport?.let { detailedReport ->

            performance.distanceToDisplay = detailedReport.distance_unit

            // The activity is needed as the adapter's context; without it, the list stays empty.
            if (mActivity != null) {
                listView?.let { listView ->
                    val listViewAdapter = SelectSpeedSeverityAdapter(mActivity!!, detailedReport.data.eventBreakdowns)
                    listView.adapter = listViewAdapter
                }
            }
        }
    }

    override fun UpdateFragment() {

        CallDriverEvents()
    }
}
