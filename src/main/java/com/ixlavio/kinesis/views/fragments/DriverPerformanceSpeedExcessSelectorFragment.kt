/*
 * Shows the speed-excess breakdowns of the current performance report and opens the list of
 * individual events for a chosen band. Each resume clears the list adapter first.
 * ShowSpeedingEvents then reads performance.currentSpeedBreakdownList, fills the header texts and
 * hands over to ProcessSummary, which binds the breakdowns and the click handler. A chosen band is
 * passed on through performance.currentEventList and currentColours before navigating.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.views.adapters.SelectSpeedExcessAdapter

class DriverPerformanceSpeedExcessSelectorFragment : BaseListFragment() {
    private var currentSpeedList: DetailedReportEventBreakdowns? = null
    private var detailedReport: DetailedReport? = null
    var speedExcess: TextView? = null
    var speedExcessMeasure: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val r = inflater.inflate(R.layout.fragment_driver_performance_speed_excess_selector, container, false) as LinearLayout
        speedExcess = r.findViewById(R.id.speed_excess_text)
        speedExcessMeasure = r.findViewById(R.id.speed_measure_text)
        r.findViewById<TextView>(R.id.title_1).fsShow()
        r.findViewById<TextView>(R.id.title_2).fsShow()
        r.findViewById<TextView>(R.id.title_3).fsShow()
        speedExcess?.fsShow()
        speedExcessMeasure?.fsShow()

        return r
    }

    override fun onResume() {
        super.onResume()
        if( listView != null ) {
            // Clearing first means a missing breakdown list leaves the list empty instead of
            // showing rows from an earlier visit.
            listView.adapter = null
        }
        ShowSpeedingEvents()
    }

    fun ShowSpeedingEvents(){
        currentSpeedList = performance.currentSpeedBreakdownList
        speedExcess?.text = currentSpeedList?.display_text
        speedExcessMeasure?.text = currentSpeedList?.speed_unit

       ProcessSummary()
    }

    /**
     * Binds only when both the breakdown list and the activity are available; otherwise the list
     * stays empty.
     */
    fun ProcessSummary(){
        if (currentSpeedList != null) {
            if (mActivity != null) {
                listView.adapter = SelectSpeedExcessAdapter(( mActivity!! ), currentSpeedList!!.eventBreakdowns)
                listView.setOnItemClickListener { parent, view, position, id ->
                    val breakdown = parent?.getItemAtPosition(position) as DetailedReportEventBreakdowns
                    // number_of_events is text that may hold a count or a time, so "0", "-" and
                    // "00:00" all mean no events and the tap is ignored, while a value such as "3"
                    // opens the event list.
                    if (breakdown.number_of_events != "0" && breakdown.number_of_events != "-" && breakdown.number_of_events != "00:00") {
                        performance.currentEventList = breakdown.items
                        performance.currentColours = breakdown.displayColours
                        NavigateTo(Fragments.Driver_Performance_Speed_Item_Selector)
                    }
                }

            }
        }
    }

    companion object {

        /**
         * Sets fragmentID on the instance and stores its ordinal in the arguments under "index".
         */
        fun newInstance(index: Fragments): DriverPerformanceSpeedExcessSelectorFragment {
            val fragment = DriverPerformanceSpeedExcessSelectorFragment()
            val args = Bundle()
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
