/*
 * Lets the user choose which vehicle or driver groups a journey history covers, then passes the
 * chosen ids on to the date picker. onResume clears the search and calls CallNetworkPositions or
 * CallTelematicGroups depending on history.sortType. PostVehicleCall fills listOfGroups from core
 * and calls updateList. updateList filters by the search text and rebuilds the adapter. Each
 * model's visible flag doubles as its selection mark: row clicks, the select-all button and the
 * search filter all write it, and GoSelected reads it to build history.groupsToSelect.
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
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class JourneyHistorySelectGroupFragment : BaseListFragment() {

    /**
     * Every loaded group. A model's visible flag is its selection state, read by AllSelected,
     * NoneSelected and GoSelected.
     */
    private var listOfGroups: ArrayList<GroupModel> = ArrayList()



    private var mSearchText: SearchView? = null


    /**
     * Holds only the groups matching the current search; the adapter shows these same model
     * objects, so toggling a row also changes the matching entry in listOfGroups.
     */
    var searchableList: ArrayList<GroupModel> =
        ArrayList<GroupModel>()

    private lateinit var goButton : Button
    private lateinit var select  : Button


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root =
            inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)

        goButton = root.findViewById<Button>(R.id.button_select_go)
        select = root.findViewById<Button>(R.id.button_select_all)


        //**************** Search bar Section Function **************************
        mSearchText = root.findViewById(R.id.standard_search_box)
        // Set Search on Click listener

        mSearchText?.setOnClickListener {
            // Expands the search box for typing when it is tapped.
            mSearchText?.isIconified = false
        }

        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Refilters on every keystroke; updateList rewrites every visible flag, so typing
                // replaces any selection made by hand.
                updateList()
                return false
            }
        })

        goButton.setOnClickListener{
            it?.fsSend(fragmentID)
            GoSelected()
        }

        select.setOnClickListener{
            it?.fsSend(fragmentID)
            ToggleAll()
        }

        return root
    }
    private fun ToggleAll() {
       // If any group is unselected, selects them all; otherwise clears them all. With three
       // groups and two selected, AllSelected is false, so all three become selected.
       SetAllVisibleState(!AllSelected())
    }

    fun SetAllVisibleState(visibleState :Boolean){
        if (listView != null) {
            // Sets the flag on every group, including those hidden by the current search.
            for (model in listOfGroups) {
               model.visible = visibleState
            }
            val groupSelectGroupAdapter = listView?.adapter as? SelectGroupAdapter

            if (groupSelectGroupAdapter != null) {
                groupSelectGroupAdapter.notifyDataSetChanged()
            }

            ShowVisibleState()
        }
    }

    fun ShowVisibleState() {

        val context = context
        if (context != null) {

            // The label reads deselect as soon as one group is selected, whereas onListItemClick
            // chooses the label through AllSelected instead.
            if(NoneSelected()) {
                select.text = context.getText(R.string.select_all)
            } else {
                select.text = context.getText(R.string.deselect_all)
            }
        }
    }

    fun AllSelected():Boolean{
        for (model in listOfGroups) {
           if(!model.visible)
               return false
        }

        return true
    }

    fun NoneSelected():Boolean{
        for (model in listOfGroups) {
            if(model.visible)
                return false
        }

        return true
    }

    private fun GoSelected(){
        // Starts a new list each time so ids from an earlier tap do not pile up.
        history.groupsToSelect = ArrayList()
        for (model in listOfGroups) {
            if(model.visible) {
                // Ids are stored as strings.
                history.groupsToSelect.add(model.id.toString())
            }
        }

        // Moves to the date picker only if at least one group is selected; otherwise shows an
        // alert.
        if(!history.groupsToSelect.isEmpty())
        {
            NavigateTo(Fragments.Journey_History_Date_Picker_Fragment)
        }
        else{
            if (mActivity != null){
                val baseActivity = mActivity as KinesisActivity?
                baseActivity?.let { showAlert(it.window.context, R.string.app_name, R.string.no_vehicle_selected) }
            }

        }
    }

    private fun updateList() {
        log.Log("Displaying list")

        if (mActivity == null) return

        if (listOfGroups != null) {
            log.Log("Good list")
            // Rebuilt on each call, so no matches from the previous filter remain.
            searchableList = java.util.ArrayList()

            val searchFilter = mSearchText?.query.toString()

            for (model in listOfGroups) {
                // A case-insensitive substring match, so "van" matches "North Vans". An empty
                // query keeps and selects every group.
                if (searchFilter.isEmpty() || model.name.contains(searchFilter, true)) {
                    model.visible = true
                    searchableList.add(model)
                } else {
                    model.visible = false
                }
            }

           // A new adapter holding only the matches replaces the old one on each filter.
           listAdapter = SelectGroupAdapter(mActivity!!, searchableList)

            ShowVisibleState()

        } else {
            log.Log("Bad list")
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {

        FS.event( mActivity!!, "TableRowSelected",mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))


        // Position indexes the filtered adapter list, not listOfGroups, but the model is the same
        // object, so the toggle shows up in both.
        val model = listAdapter?.getItem(position) as GroupModel
        model.visible = !model.visible
        val groupSelectGroupAdapter = l.adapter as SelectGroupAdapter
        groupSelectGroupAdapter.notifyDataSetChanged()

        val context = context
        if (context != null) {

            if(AllSelected()) {
                select.text = context.getText(R.string.deselect_all)
            } else {
                select.text = context.getText(R.string.select_all)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Clears the search each time the fragment resumes, without submitting.
        mSearchText?.setQuery("",false)


        // The Vehicle_Group sort loads through CallNetworkPositions; every other sort uses
        // CallTelematicGroups.
        if(history.sortType == Journey_Sort_Type.Vehicle_Group) {
            CallNetworkPositions()
        }
        else{
            CallTelematicGroups()
        }
    }

    override fun PostVehicleCall() {
        if (mActivity == null) return

        mActivity!!.runOnUiThread {
            // Waits 500 ms on the UI thread's looper before stopping the spinner and loading
            // groups.
            Handler().postDelayed({
                stopSpinner()
                if(history.sortType == Journey_Sort_Type.Vehicle_Group) {
                    // The group list is chosen by the same sort type that onResume used to pick
                    // its call.
                    listOfGroups = core.GetCurrentVehicleGroupsCloned()
                } else{
                    listOfGroups = core.GetCurrentDriverGroupsCloned()
                }
                updateList()
            }, 500)
        }
    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section number.
         */
        fun newInstance(sectionNumber: Fragments): JourneyHistorySelectGroupFragment {
            // Sets fragmentID and also stores the section's ordinal under "x" in the arguments
            // bundle.
            return JourneyHistorySelectGroupFragment().apply {
                fragmentID = sectionNumber
                val args = Bundle()
                args.putInt("x", sectionNumber.ordinal)
                arguments = args
            }
        }
    }
}
