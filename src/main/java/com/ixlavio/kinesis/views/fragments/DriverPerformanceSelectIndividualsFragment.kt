/*
 * Lets the user pick drivers and vehicles for a driver performance report from a searchable
 * multi-select list. On resume it takes the vehicle list from core and, for telematics customers,
 * the telematics list as well, fetching whichever one is missing. AssembleFilterItems turns these
 * lists into FilterDriver entries according to the fleet type. updateList filters those entries by
 * the search text into searchableList, which backs the adapter. Both lists share the same
 * FilterDriver objects, so a toggle made on a row is seen by the selection checks over the full
 * list. GoSelected splits the chosen entries into driver and vehicle ids on performance before
 * opening the date picker.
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
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter

class DriverPerformanceSelectIndividualsFragment : BaseListFragment() {
    private lateinit var goButton : Button
    private var mSearchText: SearchView? = null
    private lateinit var select : Button
    /**
     * Holds every entry built for the current fleet, including those hidden by the search; the
     * selection checks and the Go action read this list.
     */
    private var listOfIndividuals: ArrayList<FilterDriver> = ArrayList()
    /**
     * Holds the entries that match the current search, in the same order as listOfIndividuals; the
     * adapter is built over it, so row positions index this list.
     */
    var searchableList: ArrayList<FilterDriver> = ArrayList()
    private var services: ArrayList<VehicleModel> = ArrayList()  // The raw list of vehicles
    private var telematics: ArrayList<TelematicsObject> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_multi_individual_selector, container, false)
        goButton = rootView.findViewById(R.id.button_select_go)
        select = rootView.findViewById(R.id.button_select_all)
        mSearchText = rootView.findViewById(R.id.standard_search_box)
        goButton.fsShow()
        select.fsShow()
        // Events
        mSearchText?.setOnClickListener { mSearchText?.isIconified = false }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each edit re-runs the filter, which also resets selection to exactly the matching
            // entries, so manual row toggles are lost whenever the text changes.
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }
        })

        goButton.setOnClickListener { it?.fsSend(fragmentID)
            GoSelected()
        }
        select.setOnClickListener { it?.fsSend(fragmentID)
            ToggleAll()
        }
        return rootView
    }

    /**
     * Deselects all when any entry is selected, as the button label shows, otherwise selects all.
     * With no entries nothing changes.
     */
    private fun ToggleAll() {
        SetAllVisibleState(NoneSelected())
        // Toggle the select all button
    }

    /**
     * Applies state to every entry in listOfIndividuals, hidden ones included, then redraws the
     * rows and relabels the button; nothing happens until the list view exists.
     */
    fun SetAllVisibleState(state: Boolean) {
        if (listView != null) {
            for (fav in listOfIndividuals) {
                fav.selected = state
            }

            val aDetailedReporter = listView?.adapter as? SelectIndividualAdapter
            // The adapter holds the same FilterDriver objects, so a redraw is enough to show the
            // new flags.
            aDetailedReporter?.notifyDataSetChanged()
            ShowVisibleState()
        }
    }

    /**
     * The label reads select_all when nothing is selected and deselect_all otherwise, matching
     * what ToggleAll does on the next tap.
     */
    fun ShowVisibleState() {
        if( context != null ) {
            if (NoneSelected() )
                select.text = context!!.getText(R.string.select_all)
            else
                select.text = context!!.getText(R.string.deselect_all)
        }
    }

    fun AllSelected(): Boolean {
        for(fav in listOfIndividuals){
            if(!fav.selected )
                return false
        }
        return true
    }

    /**
     * Also returns true when the list is empty.
     */
    fun NoneSelected(): Boolean {
        for(fav in listOfIndividuals){
            if(fav.selected )
                return false
        }
        return true
    }

    /**
     * Rebuilds both id lists on performance from scratch, so earlier picks never carry over. A
     * selected entry with a non-empty driverID counts as a driver; any other selected entry
     * contributes its serviceID as a vehicle. With nothing selected, an alert is shown and no
     * navigation happens.
     */
    private fun GoSelected() {
        performance.driversToSelect = ArrayList()
        performance.vehiclesToSelect = ArrayList()
        for(fav in listOfIndividuals){
            if( fav.selected ) {
                if (fav.driverID != null && fav.driverID.isNotEmpty())
                    performance.driversToSelect.add(fav.driverID)
                else
                    performance.vehiclesToSelect.add(fav.serviceID)
            }
        }
        if( performance.driversToSelect.isEmpty() && performance.vehiclesToSelect.isEmpty()) {
            mActivity?.let {
                it.window.context.showAlert(R.string.app_name, R.string.no_vehicle_selected)
            }
        } else {
            NavigateTo(Fragments.Driver_Performance_Date_Picker)
        }
    }

    /**
     * Rebuilds searchableList and sets selection at the same time. With a blank query, every entry
     * is selected and shown. Otherwise an entry is kept and selected only when its driverName or
     * registration contains the query, ignoring case, and every other entry is deselected. For
     * example, the query "ab" keeps a driver named "Abel" but drops and deselects an entry with
     * driver "Lee" and registration "XY12". A new adapter is only installed while mActivity is
     * set.
     */
    private fun updateList() {
        val favList = listOfIndividuals
        searchableList = ArrayList()
        val strSearch = mSearchText?.query.toString()
        for (fav in favList) {
            if (strSearch.isNotEmpty()) {
                if (!fav.driverName.contains(strSearch,ignoreCase = true) && !fav.registration.contains(strSearch,ignoreCase = true)) {
                    fav.selected = false
                } else {
                    fav.selected = true
                    searchableList.add(fav)
                }
            } else {
                fav.selected = true
                searchableList.add(fav)
            }
        }
        val ma = mActivity
        if( ma != null) {
            listAdapter = SelectIndividualAdapter(ma, searchableList)
            ShowVisibleState()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Toggle the tapped row's selection ourselves
        FS.event( mActivity!!,"TableRowSelected", mapOf(
            "ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)
        ))
        // The position indexes the adapter's filtered list, and the item is the same object held
        // in listOfIndividuals, so the flip is visible to NoneSelected below.
        val era = getListAdapter()
        val currentSelection = era?.getItem(position) as FilterDriver
        currentSelection.selected = !currentSelection.selected
        val carsAdapter = l.adapter as SelectIndividualAdapter
        carsAdapter.notifyDataSetChanged()
        // Change the select all button
        if( context != null ) {
            if ( NoneSelected() )
                select.text =  context!!.getText(R.string.select_all)
            else
                select.text = context!!.getText(R.string.deselect_all)
        }
    }

    /**
     * Resetting the query without submitting clears any filter left from an earlier visit before
     * the data is loaded. A cached vehicle list skips the network call; otherwise
     * CallNetworkPositions is issued.
     */
    override fun onResume() {
        super.onResume()
        // Clear searchbox
        mSearchText?.setQuery("", false)
        services = core.GetCurrentVehicleList()
        if( services != null && services.isNotEmpty()) {
            checkTelematics()
      } else {
            CallNetworkPositions()
        }
     }

    /**
     * Non-telematics customers build the list straight from vehicles. Telematics customers need
     * the telematics list too, which is fetched with CallTelematics when core has none cached.
     */
    fun checkTelematics(){
        if( core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()
            if( telematics != null && telematics.isNotEmpty() ) {
                AssembleFilterItems()
            } else {
                CallTelematics()
            }
        } else {
             AssembleFilterItems()
        }
    }

    override fun PostVehicleCall() {
        // Handler() binds to the looper of the thread that creates it, so it is created inside
        // runOnUiThread; this makes the delayed work run on the main thread 500 ms later.
        mActivity?.runOnUiThread {
            Handler().postDelayed({
                stopSpinner()

                services = core.GetCurrentVehicleList()
                telematics = core.GetCurrentTelematicsList()
                AssembleFilterItems()
            }, 500)
        }
    }

    /**
     * Rebuilds listOfIndividuals from core's current lists, with every entry starting selected,
     * then applies the search filter. Driver_ID fleets list one entry per telematics row that has
     * a driver_id. Mixed fleets list driver rows, plus vehicle rows by service_id for rows without
     * a driver. All other fleets list vehicles from the vehicle list. Vehicle entries pass an
     * empty string as the third argument where driver entries pass driver_id, and GoSelected uses
     * that field to tell them apart.
     */
    fun AssembleFilterItems(){
        services = core.GetCurrentVehicleList()
        telematics = core.GetCurrentTelematicsList()
        stopSpinner()
        listOfIndividuals = ArrayList()
        if( core.FleetType() == Fleet_Type.Driver_ID) {
            for (row in telematics ) {
                if( row.driver_id.isNotEmpty() ) {
                    listOfIndividuals.add(FilterDriver(row.driver_id, row.service_id, row.driver_id, row.driver_name, row.vehicle_registration, true))
                }
            }
        } else if( core.FleetType() == Fleet_Type.Mixed_Fleet) {
            for (row in telematics ) {
                if( row.driver_id.isNotEmpty() ) {
                    row.Logit()
                    listOfIndividuals.add( FilterDriver( row.driver_id, "", row.driver_id, row.driver_name, row.vehicle_registration,true) )
                } else if( row.service_id.isNotEmpty() ) {
                    listOfIndividuals.add(FilterDriver(row.service_id, row.service_id, "", row.driver_name, row.vehicle_registration, true))
                }
            }
        } else {
            for (row in services ) {
                if( row.service_id.isNotEmpty() ) {
                    listOfIndividuals.add(FilterDriver(row.service_id, row.service_id, "", row.driver_name, row.vehicle_registration, true))
                }
            }
        }
        updateList()

    }

    companion object {

        /**
         * Sets fragmentID directly on the instance and also stores its ordinal in the arguments
         * under "x".
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceSelectIndividualsFragment {
            val fragment = DriverPerformanceSelectIndividualsFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
