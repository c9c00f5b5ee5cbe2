/*
 * Lists the events held in the shared performance state and opens the map for the one the user
 * picks. On each resume the toolbar title is taken from performance.currentSelectedEventType, and
 * the adapter is rebuilt from performance.currentEventList, so an earlier screen must fill both
 * first. A row click logs an analytics event and stores the chosen item in
 * performance.currentEvent. It then navigates to the event map only when that item is not private.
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
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.titleForEvent
import com.ixlavio.kinesis.models.performance.DetailedReportItem
import com.ixlavio.kinesis.views.adapters.SelectSpeedItemAdapter

class DriverPerformanceSpeedItemSelectorFragment: BaseListFragment() {

    companion object {
        /**
         * The section enum is kept in two places: directly in fragmentID, and as its ordinal in
         * the arguments under the key "x". Reordering the enum therefore changes the stored
         * number.
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceSpeedItemSelectorFragment {
            val fragment = DriverPerformanceSpeedItemSelectorFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The base class's onCreateView runs for its own setup, but its returned view is not used;
        // this fragment's layout is inflated below instead.
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(

            R.layout.fragment_driver_performance_speed_item_selector,
            container, false
        )

        val title_1 = view.findViewById(R.id.title_1) as TextView
        title_1.fsShow()
        val title_2 = view.findViewById(R.id.title_2) as TextView
        title_2.fsShow()
        val title_3 = view.findViewById(R.id.title_3) as TextView
        title_3.fsShow()
        val title_4 = view.findViewById(R.id.title_4) as TextView
        title_4.fsShow()

        return view
    }

    override fun onResume() {
        super.onResume()

        // The title is resolved through titleForEvent, which maps the selected event type to a
        // string resource id; without an activity, neither the title nor the adapter is set.
        if (mActivity != null) {
            val toolbarTitle = mActivity!!.getString(titleForEvent(performance.currentSelectedEventType))
            AddTitle(toolbarTitle)

            mActivity?.let {
                // The adapter is rebuilt on every resume, so the list reflects currentEventList as
                // it stands when the user comes back.
                listAdapter = SelectSpeedItemAdapter(it, performance.currentEventList)
            }
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {

        // mActivity is force-unwrapped here, so a click while detached throws before anything is
        // stored.
        FS.event(
            mActivity!!,
            "TableRowSelected",
            mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID))
        )

        // The cast is non-nullable, so a missing adapter or a row of another type throws instead
        // of returning.
        val listItem = listAdapter?.getItem(position) as DetailedReportItem
        // The selection is stored even for private items; only the navigation below is skipped for
        // them.
        performance.currentEvent = listItem

        if (!listItem.is_private){
            NavigateTo(Fragments.Driver_Performance_Event_Map)
        }
    }
}
