/*
 * Lets the user pick vehicle or driver groups, narrow them by a search box, toggle them one by one
 * or all at once, and pass the chosen group ids on to a date picker. onResume starts a network
 * call, and PostVehicleCall later loads the groups into listOfGroups and rebuilds the list through
 * updateList. Each group's visible flag is the shared selection state: the search filter, the row
 * clicks, the select button and GoSelected all read or write it. The select button label always
 * follows NoneSelected.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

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
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class DashcamSelectGroupFragment : BaseListFragment() {

    /**
     * Holds every loaded group, including ones hidden by the search filter; its visible flags are
     * the selection GoSelected reads.
     */
    private var listOfGroups = ArrayList<GroupModel>()
    private lateinit var goButton: Button
    private lateinit var select: Button
    private var mSearchText: SearchView? = null
    /**
     * Holds only the groups that match the filter; these are the same objects as in listOfGroups,
     * so toggling a row also changes listOfGroups.
     */
    var searchableList = ArrayList<GroupModel>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater,container,savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)
        goButton = root.findViewById(R.id.button_select_go)
        select = root.findViewById<Button>(R.id.button_select_all)
        mSearchText = root.findViewById(R.id.standard_search_box)
        mSearchText?.setOnClickListener { mSearchText?.setIconified(false) }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }
        })
        goButton.setOnClickListener { GoSelected() }
        select.setOnClickListener { ToggleAll() }
        return root
    }

    /**
     * Clears every group when any is selected, as the button label shows, and otherwise selects
     * them all. On an empty list this sets nothing.
     */
    private fun ToggleAll() {
        SetAllVisibleState(NoneSelected())
    }

    /**
     * Sets the flag on every group in listOfGroups, including groups the search filter hides, then
     * redraws the rows and updates the button label.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        if (listView != null) {
            for (group in this.listOfGroups) {
                group.visible = visibleState
            }
            (this.listView?.adapter as? SelectGroupAdapter)?.notifyDataSetChanged()
            ShowVisibleState()
        }
    }

    fun ShowVisibleState() {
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
     * Returns true for an empty list.
     */
    fun AllSelected(): Boolean {
        for (group in this.listOfGroups) {
            if (!group.visible) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true for an empty list, so the button then reads select all.
     */
    fun NoneSelected(): Boolean {
        for (group in this.listOfGroups) {
            if (group.visible) {
                return false
            }
        }
        return true
    }

    private fun GoSelected() {
        // A new list each time, so ids from an earlier press are dropped before the visible groups
        // are added.
        history.groupsToSelect = ArrayList()
        for (group in this.listOfGroups) {
            if (group.visible) {
                history.groupsToSelect!!.add(group.id.toString())
            }
        }
        // Navigates only when at least one group is selected; otherwise shows an alert, and only
        // while an activity is attached.
        if (!history.groupsToSelect!!.isEmpty()) {
            NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
        } else {
            val mActivity = mActivity
            if (mActivity != null) {
                showAlert(
                    mActivity.window.context,
                    R.string.app_name,
                    R.string.no_vehicle_selected
                )
            }
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // The adapter's items are the searchableList entries, so the position maps onto the
        // filtered list, not onto listOfGroups.
        val model = this.listAdapter?.getItem(position) as GroupModel
        model.visible = !model.visible
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()
        val context = context
        if (context != null) {
            if (NoneSelected()) {
                select.text = context.getText(R.string.select_all)
            } else {
                select.text = context.getText(R.string.deselect_all)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the search text without submitting it, so the next list shows all groups.
        mSearchText?.setQuery("", false)
        // The sort type decides which group kind is fetched here and which list PostVehicleCall
        // loads afterwards.
        if (history.sortType == Journey_Sort_Type.Vehicle_Group) {
            this.CallNetworkPositions()
        } else {
            this.CallTelematicGroups()
        }
    }

    override fun PostVehicleCall() {
        this.mActivity?.runOnUiThread {
            // The Handler is created on the UI thread, so the delayed block also runs there after
            // 500 ms.
            Handler().postDelayed({
                stopSpinner()
                // Replaces the list wholesale; any earlier selection flags are lost and updateList
                // sets them again.
                listOfGroups = if (history.sortType == Journey_Sort_Type.Vehicle_Group) {
                    core.GetCurrentVehicleGroupsCloned()
                } else {
                    core.GetCurrentDriverGroupsCloned()
                }
                updateList()
            }, 500)
        }
    }

    // Shows only the groups whose name contains the search text
    private fun updateList() {
        log.Log("Displaying list")
        val mActivity = mActivity
        if (mActivity != null) {
            if (listOfGroups != null) {
                log.Log("Good list")
                searchableList = ArrayList<GroupModel>()
                val filter = mSearchText?.query.toString()
                for (model in listOfGroups) {
                    // A match also selects the group, and a non-match deselects it. For example,
                    // filter "van" keeps "Vans North" (case ignored) as visible and listed, while
                    // "Trucks" is hidden and unselected. An empty filter lists and selects every
                    // group, so each change to the text resets the selection.
                    if (filter.isNotEmpty() && !model.name.contains(filter, true)) {
                        model.visible = false
                    } else {
                        model.visible = true
                        this.searchableList?.add(model)

                    }
                }
                // A new adapter is built over the filtered list on every call.
                this.listAdapter = searchableList?.let { SelectGroupAdapter(mActivity, it) }
                ShowVisibleState()
            } else {
                log.Log("Bad list")
            }
        }
    }

    companion object {
        fun newInstance(sectionNumber: Fragments): DashcamSelectGroupFragment {
            return DashcamSelectGroupFragment().apply {
                // The section is set on the instance and also stored in the arguments as its
                // ordinal.
                this.fragmentID = sectionNumber
                arguments = Bundle().apply {
                    putInt("x", sectionNumber.ordinal)
                }
            }
        }
    }
}
