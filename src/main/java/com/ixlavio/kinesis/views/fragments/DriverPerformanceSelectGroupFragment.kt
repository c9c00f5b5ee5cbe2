/*
 * Lets the user choose one or more groups and then go on to the date picker. Vehicle groups or
 * driver groups are used, depending on the fleet type. onResume clears the search box and starts
 * loading groups. PostVehicleCall then waits 500 ms, replaces listOfGroups with the loaded groups
 * and calls updateList. Each GroupModel's visible flag is both the selection mark and the filter
 * result: typing resets it for every group by name match, while row taps and the toggle button
 * flip it. GoSelected sends the ids of visible groups on to performance.groupsToSelect.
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
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class DriverPerformanceSelectGroupFragment : BaseListFragment() {

    /**
     * Assigned in onCreateView; the click handlers and ShowVisibleState rely on that having
     * happened.
     */
    private lateinit var goButton: Button
    private var mSearchText: SearchView? = null
    private lateinit var select: Button
    /**
     * The full set of groups, whose visible flags GoSelected reads as the selection. This includes
     * groups the current filter hides, which are marked not visible.
     */
    private var listOfGroups = ArrayList<GroupModel>()
    /**
     * The groups that match the filter, which back the adapter. They are the same objects as in
     * listOfGroups, so flag changes made through either list show in both.
     */
    var searchableList = ArrayList<GroupModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)
        goButton = v.findViewById(R.id.button_select_go)
        select = v.findViewById(R.id.button_select_all)
        mSearchText = v.findViewById(R.id.standard_search_box)
        mSearchText?.setOnClickListener { mSearchText?.isIconified = false }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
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
        return v
    }

    private fun ToggleAll() {
        // If any group is selected, this deselects all, as the button label shows. Otherwise it
        // selects all.
        SetAllVisibleState(NoneSelected())
    }

    /**
     * Sets the flag on every group in listOfGroups, including those outside the current filter.
     * Any exception, such as a missing adapter, is swallowed. The flags may already be changed by
     * then, but the label is not updated.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (listView != null) {
                for (m in listOfGroups) {
                    m.visible = (visibleState)
                }
                (listView?.adapter as SelectGroupAdapter).notifyDataSetChanged()
                ShowVisibleState()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * With nothing selected the label offers "select all". With one or more selected, even a
     * single group, it offers "deselect all", matching what ToggleAll will do.
     */
    fun ShowVisibleState() {
        context?.let {
            if (NoneSelected()) {
                select.text = it.getText(R.string.select_all)
            } else {
                select.text = it.getText(R.string.deselect_all)
            }
        }
    }

    /**
     * Returns true for an empty list.
     */
    fun AllSelected(): Boolean {
        for (m in listOfGroups) {
            if (!m.visible) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true for an empty list, so ToggleAll on no groups passes true.
     */
    fun NoneSelected(): Boolean {
        for (m in listOfGroups) {
            if (m.visible) {
                return false
            }
        }
        return true
    }

    /**
     * The previous selection is replaced by a new list. For example, visible groups with ids 3 and
     * 7 become ["3", "7"].
     */
    private fun GoSelected() {
        if (mActivity != null) {
            performance.groupsToSelect = ArrayList()
            for (model: GroupModel in listOfGroups) {
                if (model.visible) {
                    performance.groupsToSelect.add(model.id.toString())
                }
            }
            if (!performance.groupsToSelect.isEmpty()) {
                NavigateTo(Fragments.Driver_Performance_Date_Picker)
            } else {
                // With nothing selected, an alert is shown and the user stays on this screen.
                showAlert(mActivity!!.window.context, R.string.app_name, R.string.no_vehicle_selected)
            }
        }
    }

    /**
     * Does nothing until groups are loaded.
     */
    private fun updateList() {
        if (mActivity != null && listOfGroups.isNotEmpty()) {
            searchableList = ArrayList()
            val filterString = mSearchText?.query.toString()
            for (model: GroupModel in listOfGroups) {
                // Matching is a case-insensitive substring test, and an empty filter matches every
                // group. For example, "van" matches "Vans North". Each group's flag is reset here,
                // so taps made before the text changed are lost.
                if (filterString.isNotEmpty() && !model.name.contains(filterString, true)) {
                    model.visible = (false)
                } else {
                    model.visible = (true)
                    searchableList.add(model)
                }
            }
            // A new adapter is built on every change, holding only the matching groups.
            listAdapter = SelectGroupAdapter(mActivity!!, searchableList)
            ShowVisibleState()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID)))
        val model: GroupModel = listAdapter!!.getItem(position) as GroupModel
        // The tapped object is also in listOfGroups, so the toggle counts for NoneSelected and
        // GoSelected.
        model.visible = (!model.visible)
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()
        context?.let {
            if (NoneSelected()) {
                select.text = it.getText(R.string.select_all)
            } else {
                select.text = it.getText(R.string.deselect_all)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The second argument keeps this from submitting the query.
        mSearchText?.setQuery("", false)
        // The fleet type decides which kind of group is requested. PostVehicleCall makes the same
        // check to pick which groups to read.
        if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
            CallNetworkPositions()
        } else {
            CallTelematicGroups()
        }
    }

    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            // The Handler is created inside runOnUiThread, so the delayed block runs on the main
            // thread about 500 ms later.
            Handler().postDelayed({
                stopSpinner()
                if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
                    // Replacing listOfGroups drops any selection flags set on the previous groups.
                    listOfGroups = core.GetCurrentVehicleGroupsCloned()
                } else {
                    listOfGroups = core.GetCurrentDriverGroupsCloned()
                }
                this.updateList()
            }, 500)
        }
    }

    companion object {
        /**
         * Same setup as the other fragments: fragmentID is set directly, and the ordinal is stored
         * under "x".
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceSelectGroupFragment {
            val fragment = DriverPerformanceSelectGroupFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
