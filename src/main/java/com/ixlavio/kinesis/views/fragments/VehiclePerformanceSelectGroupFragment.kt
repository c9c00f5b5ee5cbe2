/*
 * Lets the user pick one or more vehicle or driver groups for a performance report, then passes
 * their ids on to the date picker. onResume starts a load chosen by vPerformance.sortType, and
 * PostVehicleCall fills listOfGroups from core before updateList builds the adapter. Each
 * GroupModel's visible flag holds the selection. The search filter, row taps and the toggle button
 * all write that flag. NoneSelected reads it to label the button, and GoSelected turns the set
 * flags into vPerformance.groupsToSelect.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class VehiclePerformanceSelectGroupFragment : BaseListFragment() {
    private lateinit var goButton: Button
    private lateinit var select: Button
    /**
     * Full set of loaded groups, replaced on each load. searchableList holds only the groups
     * matching the search text, and it is what the adapter shows.
     */
    private var listOfGroups = ArrayList<GroupModel>()
    private var mSearchText: SearchView? = null
    var searchableList = ArrayList<GroupModel>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)
        goButton = view.findViewById(R.id.button_select_go)
        select = view.findViewById(R.id.button_select_all)
        mSearchText = view.findViewById(R.id.standard_search_box)
        // Tapping the collapsed search box expands it for typing.
        mSearchText?.setOnClickListener { mSearchText?.isIconified = false }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each change to the text refilters the list and resets selections (see
                // updateList).
                updateList()
                return false
            }
        })
        goButton.setOnClickListener {
            it?.fsSend(fragmentID)
            GoSelected()
        }
        select.setOnClickListener {
            it?.fsSend(fragmentID)
            ToggleAll()
        }
        return view
    }

    private fun ToggleAll() {
        // If any group is selected, this clears them all; otherwise it selects all, matching the
        // button label. An empty list has nothing to select.
        val newSetting = NoneSelected()
        SetAllVisibleState(newSetting)
    }

    /**
     * Writes the flag to every group in listOfGroups, including groups filtered out of the shown
     * list, then refreshes the rows and the button label. If the adapter is not yet set, only the
     * flags change.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        if (listView != null) {
            for (model in listOfGroups) {
                model.visible = visibleState
            }
            if (listView.adapter != null) {
                (listView.adapter as SelectGroupAdapter).notifyDataSetChanged()
                ShowVisibleState()
            }
        }
    }

    fun ShowVisibleState() {
        context?.let { context ->
            if (NoneSelected()) {
                select.text = context.getText(R.string.select_all)
            } else {
                select.text = context.getText(R.string.deselect_all)
            }
        }
    }

    /**
     * Returns true for an empty list, since no group fails the check.
     */
    fun AllSelected(): Boolean {
        for (groups in listOfGroups) {
            if (!groups.visible) {
                return false
            }
        }
        return true
    }

    /**
     * Also true for an empty list, so the button reads select all and ToggleAll has nothing to
     * select.
     */
    fun NoneSelected(): Boolean {
        for (groups in listOfGroups) {
            if (groups.visible) {
                return false
            }
        }
        return true
    }

    /**
     * Rebuilds groupsToSelect from scratch so earlier picks don't carry over; ids are stored as
     * strings.
     */
    private fun GoSelected() {
        vPerformance.groupsToSelect = ArrayList<String>()
        for (groups in listOfGroups) {
            if (groups.visible) {
                vPerformance.groupsToSelect.add(groups.id.toString())
            }
        }
        // Navigation needs at least one group; otherwise an alert is shown and the user stays on
        // this screen.
        if (!vPerformance.groupsToSelect.isEmpty()) {
            NavigateTo(Fragments.Vehicle_Performance_Date_Picker_Fragment)
        } else {
            mActivity?.let {
                it.window.context.showAlert(R.string.app_name, R.string.no_vehicle_selected)
            }
        }
    }

    /**
     * Filtering works through selection. A group whose name contains the search text, ignoring
     * case, is selected and listed; any other group is deselected and hidden; empty text selects
     * and lists all groups. Example: with groups North and South and text "no", North is selected
     * and listed while South is deselected, so picks made before typing are lost. Nothing happens
     * when mActivity is null.
     */
    private fun updateList() {
        log.Log("Displaying list")
        mActivity?.let { context ->
            if (listOfGroups != null) {
                log.Log("Good list")
                searchableList = ArrayList()
                val searchText = mSearchText?.query.toString()
                for (schedule in listOfGroups) {
                    if (searchText.isNotEmpty() && !schedule.name.contains(searchText, ignoreCase = true)) {
                        schedule.visible = false
                    } else {
                        schedule.visible = true
                        searchableList?.add(schedule)
                    }
                }
                // A new adapter is built on every call rather than the old one being updated.
                listAdapter = SelectGroupAdapter(context, searchableList)
                ShowVisibleState()
            } else {
                log.Log("Bad list")
                return
            }
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))

        // The row item is the same object held in listOfGroups, so toggling it here is what
        // GoSelected later sees.
        val item: GroupModel = listAdapter!!.getItem(position) as GroupModel
        item.visible = !item.visible
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()
        context?.let { context ->
            if (NoneSelected()) {
                select.text = context.getText(R.string.select_all)
            } else {
                select.text = context.getText(R.string.deselect_all)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears leftover search text without submitting it, before the groups are loaded again.
        mSearchText?.setQuery("", false)
        // Vehicle_Group loads vehicle groups, and any other sort type loads driver groups,
        // matching the choice made in PostVehicleCall.
        if (vPerformance.sortType == Journey_Sort_Type.Vehicle_Group) {
            CallNetworkPositions()
        } else {
            CallTelematicGroups()
        }
    }
    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            // The Handler is created on the main thread inside runOnUiThread, so the delayed block
            // runs there 500 ms later.
            Handler().postDelayed({
                stopSpinner()
                // Update list is on UI thread
                if (vPerformance.sortType == Journey_Sort_Type.Vehicle_Group) {
                    listOfGroups = core.GetCurrentVehicleGroupsCloned()
                } else {
                    listOfGroups = core.GetCurrentDriverGroupsCloned()
                }
                updateList()
            }, 500)
        }
    }

    companion object {
        fun newInstance(sectionNumber: Fragments): VehiclePerformanceSelectGroupFragment {
            val fragment = VehiclePerformanceSelectGroupFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // The ordinal is kept under key "x" in the arguments, while fragmentID is set directly
            // on the instance.
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
