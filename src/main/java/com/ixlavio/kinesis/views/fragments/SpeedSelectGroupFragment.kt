/*
 * Shows the user's groups as a checkable list, with a search box and buttons for picking groups
 * before opening the speeding date picker. Each GroupModel's visible flag is the selection state.
 * Typing in the search box re-filters the list by name, and doing so also selects the groups that
 * match and deselects the rest. onResume starts a group fetch chosen by fleet type, and
 * PostVehicleCall later loads cloned groups and rebuilds the list. The Go button copies the ids of
 * the selected groups into performance.groupsToSelect and moves on.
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
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class SpeedSelectGroupFragment : BaseListFragment() {

    /**
     * Becomes null-safe after inflation; all listeners reach it through safe calls.
     */
    private var mSearchText: SearchView? = null
    private lateinit var goButton: Button
    private lateinit var select: Button
    private var listOfGroups = ArrayList<GroupModel>()
    var searchableList = ArrayList<GroupModel>()

    companion object{
        // Sets fragmentID directly and also stores the ordinal of sectionNumber in the arguments
        // under the key "x".
        fun newInstance(sectionNumber: Fragments): SpeedSelectGroupFragment{
            val fragment =SpeedSelectGroupFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)
        goButton =view.findViewById(R.id.button_select_go)
        select = view.findViewById(R.id.button_select_all)
        mSearchText = view.findViewById<View>(R.id.standard_search_box) as SearchView?
        mSearchText?.setOnClickListener { mSearchText?.setIconified(false) }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke rebuilds the adapter and resets the selection to match the
                // filter.
                updateList()
                return false
            }
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        goButton.setOnClickListener {GoSelected()}
        select.setOnClickListener{ToggleAll()}
        return view
    }

    private fun ToggleAll() {
        // If some or all are selected -> SetVisibleState (false), as the label shows
        //If none are selected -> SetVisibleState(all)
        SetAllVisibleState(NoneSelected())
    }

    /**
     * Changes every group in listOfGroups, including those hidden by the current filter, then
     * refreshes the adapter and the button label. It does nothing while listView is null.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (listView != null) {
                for (group in listOfGroups) {
                    group.visible = visibleState
                }
                (listView!!.adapter as SelectGroupAdapter).notifyDataSetChanged()
                ShowVisibleState()
            }
        } catch (e: Exception) {
        }
    }

    //sets the text on the button based on selected status
    fun ShowVisibleState() {
        // getText needs a Context, so the label is left unchanged while the fragment is detached.
        val context = context

        if (context != null) {
            if (NoneSelected()) {
                select.text = context.getText(R.string.select_all)
            } else {
                select.text = context.getText(R.string.deselect_all)
            }
        }
    }

    /**
     * On an empty list, no loop runs, so this returns true.
     */
    fun AllSelected(): Boolean {
        var all = true
        for (i in listOfGroups) {
            if (!i.visible) {
                all = false
                break //stop at the first false
            }
        }
        return all
    }

    /**
     * Also returns true for an empty list, so an empty list shows the select-all label and Go
     * shows the alert.
     */
    fun NoneSelected(): Boolean {
        for (i in listOfGroups) {
            if (i.visible) {
                return false
            }
        }
        return true
    }

    private fun GoSelected() {
        val mActivity: KinesisActivity? = mActivity

        if (mActivity != null) {
            // A fresh list replaces the previous selection on each press, so ids from an earlier
            // visit do not carry over.
            performance.groupsToSelect= ArrayList<String>()
            for (i in listOfGroups) {
                if (i.visible) {
                    performance.groupsToSelect.add(i.id.toString())
                }
            }

            if (performance.groupsToSelect.isNotEmpty()) {
                NavigateTo(Fragments.Speeding_Date_Picker)
            } else {
                showAlert(mActivity.getWindow().getContext(), R.string.app_name, R.string.no_vehicle_selected)
            }
        }
    }

    private fun updateList() {
        val mActivity: KinesisActivity? = mActivity

        if (mActivity != null) {
            // With no groups loaded, the old adapter stays in place and the label is not updated.
            if (!listOfGroups.isEmpty()) {
                searchableList= ArrayList()
                // An empty query matches every group. For example, the query "ab" keeps a group
                // named "Cabin", because contains is called with ignoreCase set to true.
                val filterString = mSearchText?.getQuery().toString()
                for (i in listOfGroups!!) {
                    if (filterString.isEmpty() || i.name.contains(filterString, true)) {
                        i.visible = true
                        // The same GroupModel objects are added, so flipping one in the adapter
                        // also changes it in listOfGroups.
                        searchableList!!.add(i)
                    } else {
                        i.visible = false
                    }
                }

                listAdapter = SelectGroupAdapter(mActivity, searchableList!!)

                ShowVisibleState()
            }
        }
    }


    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(mActivity!!, "TableRowSelected",
                mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID)))

        // The position indexes the filtered adapter list, not listOfGroups.
        val group = listAdapter!!.getItem(position) as GroupModel
        group.visible = !group.visible!!
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()

        // Updates the label the same way ShowVisibleState does, so that a click that clears the
        // last selection changes the label back to select all.
        context?.apply {
            if (NoneSelected()) {
                select.text = getText(R.string.select_all)
            } else {
                select.text = getText(R.string.deselect_all)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The second argument is false, so clearing the query does not submit it.
        mSearchText?.setQuery("", false)

        if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
            CallNetworkPositions()
        } else {
            CallTelematicGroups()
        }
    }

    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            // Refresh the group list after a short delay
            Handler().postDelayed({
                stopSpinner()
                if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
                    listOfGroups = core.GetCurrentVehicleGroupsCloned()
                } else {
                    listOfGroups = core.GetCurrentDriverGroupsCloned()
                }
                updateList()
            }, 500)

        }
    }
}
