/*
 * Lets the user choose vehicles from the current vehicle list, narrow them with a search box,
 * select or deselect them, and hand the chosen service IDs on to the date picker screen. On resume
 * it reads vehicle data from core, asking for it over the network or for telematics when the
 * cached lists are empty. AssembleFilterItems then builds listOfIndividuals, and updateList
 * derives searchableList from the query and installs a fresh adapter over it. Selection lives in
 * each FilterDriver's selected flag, which the adapter, the select-all button label and GoSelected
 * all read. Any change to the query resets selection so that exactly the matching items are
 * selected.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualVehicleAdapter

class VehiclePerformanceSelectVehiclesFragment : BaseListFragment() {

    private lateinit var goButton: Button
    /**
     * Toggles every visible item, and its label switches between select_all and deselect_all
     * through ShowVisibleState.
     */
    private lateinit var select: Button

    private var mSearchText : SearchView? = null

    private var listOfIndividuals: ArrayList<FilterDriver> = arrayListOf()
    /**
     * Holds only the items matching the current query, and is the list the adapter shows.
     * updateList replaces it with a new list each time rather than clearing it.
     */
    var searchableList: ArrayList<FilterDriver> = arrayListOf()


    private var services : ArrayList<VehicleModel> = arrayListOf()
    private var telematics : ArrayList<TelematicsObject> = arrayListOf()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater , container ,savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_multi_individual_selector , container , false)

        goButton = view.findViewById(R.id.button_select_go)
        select = view.findViewById(R.id.button_select_all)

        mSearchText = view.findViewById(R.id.standard_search_box)

        goButton.fsShow()
        select.fsShow()

        mSearchText?.setOnClickListener { mSearchText?.isIconified = false}

        // Each keystroke reruns updateList, which reselects every match and deselects the rest, so
        // any manual choices are lost while typing.
        mSearchText?.setOnQueryTextListener(object :
                SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(txt: String): Boolean {
                return false
            }

            override fun onQueryTextChange(txt: String): Boolean {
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




    /**
     * If any item is selected this deselects them all, otherwise it selects them all. With an
     * empty list NoneSelected is true, so the state becomes true.
     */
    private fun ToggleAll() {
        val visibleState = NoneSelected()
        SetAllVisibleState(visibleState)
    }



    /**
     * Applies only to the items shown by the current search. Any exception here
     * leaves the button label unchanged.
     */
    fun SetAllVisibleState(visibleState: Boolean ) {

        try {
            val listView = this.listView
            if (listView != null) {
                // Only visible items are changed. Hidden items were already deselected by
                // updateList, so the whole-list checks in NoneSelected still agree with what is
                // shown.
                for (item in searchableList)
                    item.selected = visibleState
                val adapter = listView.getAdapter() as SelectIndividualVehicleAdapter
                adapter.notifyDataSetChanged()
                ShowVisibleState()
            }

        } catch (e: Exception){
        }
    }
    /**
     * With no item selected the label offers select_all, otherwise deselect_all. For example,
     * three items with one selected show deselect_all. Nothing changes while the fragment has no
     * context.
     */
    fun ShowVisibleState() {
        val context = this.context
        if (context != null) {
            if (this.NoneSelected())
                select.setText(context.getText(R.string.select_all))
            else
                select.setText(context.getText(R.string.deselect_all))
        }
    }

    /**
     * Returns true for an empty list, since no item fails the check.
     */
    fun AllSelected(): Boolean {
        for (item in listOfIndividuals) {
            if (!item.selected) return false
        }
        return true
    }
    /**
     * Looks at every item in listOfIndividuals, not just the search results.
     */
    fun NoneSelected(): Boolean {
        for (item in listOfIndividuals) {
            if (item.selected) return false
        }
        return true
    }

    /**
     * Copies the serviceID of each selected item, in list order, into vehiclesToSelect.
     * driversToSelect is reset here and left empty, so the alert appears exactly when no item is
     * selected. For example, five items with two selected give two IDs and the app navigates on.
     */
    private fun GoSelected() {
        vPerformance.driversToSelect = arrayListOf()
        vPerformance.vehiclesToSelect = arrayListOf()

        for (driver in listOfIndividuals) {
           if (driver.selected)
             vPerformance.vehiclesToSelect.add(driver.serviceID)
        }

        if ((vPerformance.driversToSelect.isEmpty()) && (vPerformance.vehiclesToSelect.isEmpty()))
            mActivity?.let { it -> showAlert(it.window.context, R.string.app_name, R.string.no_vehicle_selected ) }
        else {
            NavigateTo(Fragments.Vehicle_Performance_Date_Picker_Fragment)
        }
    }

    private fun updateList() {
        searchableList = arrayListOf()
        // pulling out name/reg that match.
        val text = mSearchText?.query.toString()

            // Matching is a case-insensitive substring test on driver name or registration, and an
            // empty query matches everything. For example, the query "ab" matches registration
            // "XAB12".
            for (item in listOfIndividuals) {
                if (text.length == 0 || item.driverName.contains(text, true) || item.registration.contains(text, true)) {
                   item.selected = true
                    searchableList.add(item)
                } else
                    item.selected = false
            }

        // A new adapter is built over the new searchableList, and the button label is refreshed
        // only while an activity is attached.
        mActivity?.let {
            listAdapter = SelectIndividualVehicleAdapter(mActivity = it , values =  searchableList)
            ShowVisibleState()
        }

    }


    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // toggle the clicked item

        FS.event(mActivity!!, "TableRowSelected", mapOf(Pair("ScreenName",AnalyticsHelper.getInstance().ScreenName(fragmentID))))

        // The position indexes the adapter's list, which is searchableList, so the toggled item is
        // the one the user sees.
        val selected =  this.listAdapter!!.getItem(position) as FilterDriver
        selected.selected =  !(selected.selected == true)
       (l.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
        val context = this.context
        if (context != null) {
            if (NoneSelected())
                select.setText(context.getText(R.string.select_all))
            else
                select.setText(context.getText(R.string.deselect_all))
        }
    }

    override fun onResume() {
        super.onResume()
        mActivity?.let {
            // Clears any earlier search text without submitting it before the list is rebuilt.
            mSearchText?.setQuery("" , false)
            AddTitle(it.getString(R.string.text_ab_svf_title))
            services = core.GetCurrentVehicleList()
            // An empty cached vehicle list triggers a network fetch. Otherwise the telematics data
            // is checked before the list is built.
            if ((services.isNullOrEmpty())) {
                CallNetworkPositions()
            }
            else {
                checkTelematics()
            }
        }
    }

    fun checkTelematics() {
        // Telematics data is fetched only for telematics customers whose cached list is empty.
        // Every other case builds the list at once.
        if (core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()
            if ((telematics.isNullOrEmpty())) {
                log.Log("Calling TM")
                CallTelematics()
            } else {
                AssembleFilterItems()
            }
        } else {
            AssembleFilterItems()
        }
    }

    override fun PostVehicleCall() {
        // Runs on the UI thread and waits 500 ms before stopping the spinner and rebuilding the
        // list from core's refreshed lists.
        mActivity?.runOnUiThread(){
            // rebuild the list after a short delay
            Handler().postDelayed({
                stopSpinner()
                services = core.GetCurrentVehicleList()
                telematics = core.GetCurrentTelematicsList()
                AssembleFilterItems()

            }, 500)
        }
    }

    fun AssembleFilterItems () {
        services = core.GetCurrentVehicleList()
        telematics = core.GetCurrentTelematicsList()
        stopSpinner()

        listOfIndividuals = arrayListOf()

        // index counts only vehicles with a non-empty service_id. Entries with an empty ID are
        // skipped and never reach the list.
        var index = 0
        for (item in services) {
            if (item.service_id.length>0) {
                index++
                listOfIndividuals.add(FilterDriver(item.service_id, item.service_id, "", item.driver_name, item.vehicle_registration, true ))
            }
        }
        log.Log("Number of drivers: ${index}")
        // Reapplies the current query, so the rebuilt list starts with every matching item
        // selected.
        updateList()
    }




    companion object  {
        /**
         * Sets fragmentID directly and also stores the enum's ordinal in the arguments under the
         * key "x".
         */
        fun newInstance(sectionNumber: Fragments): VehiclePerformanceSelectVehiclesFragment {
            val fragment = VehiclePerformanceSelectVehiclesFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
