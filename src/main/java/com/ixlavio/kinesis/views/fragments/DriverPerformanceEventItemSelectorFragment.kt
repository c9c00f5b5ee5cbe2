/*
 * Shows the events of the type already chosen in the shared performance object and lets the user
 * open one on a map. Each onResume sets the title from titleForEvent and binds a new adapter to
 * performance.currentEventList, so the list reflects whatever another screen stored there. A tap
 * logs an analytics event, stores the item as performance.currentEvent, and navigates to the map
 * screen only for items not marked private.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.titleForEvent
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportItem
import com.ixlavio.kinesis.views.adapters.SelectEventItemAdapter

class DriverPerformanceEventItemSelectorFragment : BaseListFragment() {

    private var detailedReport: DetailedReport? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.fragment_driver_performance_event_item_selector, container, false) as LinearLayout


        (v.findViewById(R.id.title_1) as TextView).fsShow()
        (v.findViewById(R.id.title_2) as TextView).fsShow()
        (v.findViewById(R.id.title_3) as TextView).fsShow()


        return v

    }

    /**
     * Title and adapter are rebuilt on every resume rather than in onCreateView, so returning from
     * the map picks up any change to the event type or event list; with no activity attached
     * neither is set.
     */
    override fun onResume() {
        super.onResume()

        val eventType = performance.currentSelectedEventType

        var stringResource = titleForEvent(eventType)

        mActivity?.let {
            val title = it.getString(stringResource)
            AddTitle(title)
            listAdapter = SelectEventItemAdapter(it, performance.currentEventList)
        }


    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {

        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))

        val item = listAdapter?.getItem(position) as DetailedReportItem

        // The item is stored even when it is private, but in that case no navigation follows and
        // the user stays on this list.
        performance.currentEvent = item

        if (!item.is_private)
            NavigateTo(Fragments.Driver_Performance_Event_Map)

    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceEventItemSelectorFragment {

            val fragment = DriverPerformanceEventItemSelectorFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // The section's ordinal is stored under "x" in the arguments alongside setting
            // fragmentID directly.
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
