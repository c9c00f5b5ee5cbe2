/*
 * Lets the user pick which drivers or vehicles a speeding report covers, then hands the choice on
 * and opens the date picker. onResume starts from the vehicle list cached in core, asking the
 * network when it is empty, and for telematics customers also the telematics list.
 * AssembleFilterItems turns those rows into FilterDriver entries in listOfIndividuals. updateList
 * filters that list by the search text into searchableList, which backs the adapter, and both
 * lists share the same FilterDriver objects, so a tap on a shown row changes the entry GoSelected
 * later reads.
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
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter

class SpeedSelectIndividualsFragment : BaseListFragment() {
    /**
     * Every entry built for the current fleet; GoSelected and the select button label read
     * selection flags from this list, not from the filtered one.
     */
    private var listOfIndividuals: ArrayList<FilterDriver> = ArrayList()
    /**
     * Entries matching the current search, in the order of listOfIndividuals; rebuilt on each
     * query change and handed to a new adapter.
     */
    var searchableList: ArrayList<FilterDriver> = ArrayList()
    private var mSearchText: SearchView? = null
    private lateinit var goButton: Button
    private lateinit var select: Button
    /**
     * services and telematics hold the latest lists read from core; AssembleFilterItems reloads
     * both before building entries.
     */
    private var services: ArrayList<VehicleModel> = ArrayList()
    private var telematics: ArrayList<TelematicsObject> = ArrayList()

    companion object {
        // Records the section both as fragmentID and as its ordinal in the arguments under key
        // "x".
        fun newInstance(sectionNumber: Fragments): SpeedSelectIndividualsFragment {
            val fragment = SpeedSelectIndividualsFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_multi_individual_selector, container, false)

        goButton = root.findViewById(R.id.button_select_go)
        select = root.findViewById(R.id.button_select_all)
        mSearchText = root?.findViewById(R.id.standard_search_box)

        goButton.fsShow()
        select.fsShow()

        // Tapping the collapsed search icon expands it for typing.
        mSearchText?.setOnClickListener { mSearchText?.isIconified = false }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every text change reruns the filter, so the shown list tracks each keystroke.
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }
        })

        // Go Button
        goButton.setOnClickListener { GoSelected() }

        //Select
        select.setOnClickListener { ToggleAll() }


        return root
    }

    private fun ToggleAll() {

        // Deselects all when any entry is selected, as the label shows, and otherwise selects all.
        // On an empty list this changes nothing.
        SetAllVisibleState(NoneSelected())


    }

    /**
     * Sets the flag on every entry in listOfIndividuals, including entries hidden by the search,
     * then redraws the list and relabels the button; does nothing before the list view exists.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        if (listView == null) {
            return
        }
        for (driver: FilterDriver in listOfIndividuals) {
            driver.selected = visibleState
        }
        val adapter = listView?.adapter as? SelectIndividualAdapter
        adapter?.notifyDataSetChanged()

        ShowVisibleState()
    }

    /**
     * One selected entry is enough to offer deselection; the label change is skipped when the
     * fragment has no context.
     */
    fun ShowVisibleState() {
        val local_context = context ?: return
        if (NoneSelected()) {
            select.text = local_context.getText(R.string.select_all)
        } else {
            select.text = local_context.getText(R.string.deselect_all)
        }
    }

    /**
     * True when no entry is unselected, so an empty list also counts as all selected.
     */
    fun AllSelected(): Boolean {
        for (driver: FilterDriver in listOfIndividuals) {
            if (!driver.selected) {
                return false
            }
        }
        return true
    }

    /**
     * Also true on an empty list, which leaves the button offering select all.
     */
    fun NoneSelected(): Boolean {
        for (driver: FilterDriver in listOfIndividuals) {
            if (driver.selected) {
                return false
            }
        }
        return true
    }

    private fun GoSelected() {


        // Both target lists are replaced before filling, so picks from an earlier visit do not
        // carry over.
        performance.driversToSelect = ArrayList()
        performance.vehiclesToSelect = ArrayList()
        for (vehicle in listOfIndividuals) {
            if (vehicle.selected) {
                val current_driver_id = vehicle.driverID
                // An entry with a non-empty driver id is sent as a driver, otherwise its service
                // id is sent as a vehicle; for example an entry with driver id "" and service id
                // S1 lands only in vehiclesToSelect.
                if (current_driver_id != null && current_driver_id.isNotEmpty()) {
                    performance.driversToSelect.add(current_driver_id)
                } else {
                    performance.vehiclesToSelect.add(vehicle.serviceID)
                }
            }
        }

        // With nothing selected the user gets an alert and stays here; if the activity is gone,
        // nothing happens at all.
        if (performance.driversToSelect.isEmpty() && performance.vehiclesToSelect.isEmpty()) {
            val alertActivity = mActivity ?: return
            showAlert(alertActivity.window.context, R.string.app_name, R.string.no_vehicle_selected)
        } else {
            NavigateTo(Fragments.Speeding_Date_Picker)
        }


    }

    private fun updateList() {

        val lst = listOfIndividuals
        searchableList = ArrayList()
        val search = mSearchText?.query.toString()

        for (driver: FilterDriver in lst) {
            // With an empty search every entry is kept; otherwise an entry stays only if its name
            // or registration contains the text, ignoring case, and the rest are deselected so
            // GoSelected skips them.
            if (search.isNotEmpty()) {
                if (!driver.driverName.contains(search, ignoreCase = true) && !driver.registration.contains(search, ignoreCase = true)) {
                    driver.selected = false
                    continue
                }
            }
            // Every kept entry is reselected on each query change, so typing discards manual picks
            // among the shown rows.
            driver.selected = true
            searchableList.add(driver)
        }


        // A new adapter is set on every change instead of updating the old one; skipped when the
        // fragment has no activity.
        mActivity?.run {
            listAdapter = SelectIndividualAdapter(this, searchableList)
            ShowVisibleState()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Logs the row tap with this screen's name before changing the selection.
        FS.event(mActivity!!, "TableRowSelected", mapOf(Pair("ScreenName", AnalyticsHelper.instance.ScreenName(fragmentID))))
        // getItem indexes the filtered list, and the returned object is the same one held in
        // listOfIndividuals.
        val current = listAdapter?.getItem(position) as FilterDriver
        current.selected = !current.selected
        (l.adapter as SelectIndividualAdapter).notifyDataSetChanged()

        val local_context = context ?: return

        // Same labelling rule as ShowVisibleState.
        if (NoneSelected()) {
            select.text = local_context.getText(R.string.select_all)
        } else {
            select.text = local_context.getText(R.string.deselect_all)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any search left from an earlier visit; false means the empty query is not
        // submitted.
        mSearchText?.setQuery("", false)
        services = this.core.GetCurrentVehicleList()

        // A cached vehicle list goes straight to the telematics check; an empty one triggers a
        // network fetch of positions instead.
        if (services != null && services.isNotEmpty()) {
            checkTelematics()


        } else {
            this.CallNetworkPositions()
        }


    }

    fun checkTelematics() {
        // Only telematics customers need the telematics list; an empty cache is fetched first,
        // otherwise entries are built from what is held.
        if (this.core.IsTelematicsCustomer()) {
            this.telematics = this.core.GetCurrentTelematicsList()

            if (this.telematics == null || this.telematics.isEmpty()) {
                CallTelematics()
            } else {
                AssembleFilterItems()
            }
        } else {

            AssembleFilterItems()
        }
    }


    override fun PostVehicleCall() {
        // The delay is scheduled from the UI thread, so after 500 ms the block runs there, stops
        // the spinner and rebuilds the entries.
        mActivity?.runOnUiThread {
            Handler().postDelayed({
                stopSpinner()
                services = core.GetCurrentVehicleList()
                telematics = core.GetCurrentTelematicsList()
                AssembleFilterItems()

            }, 500 /*amount of delay in milliseconds*/)
        }

    }


    fun AssembleFilterItems() {
        services = this.core.GetCurrentVehicleList()
        telematics = this.core.GetCurrentTelematicsList()

        stopSpinner()

        listOfIndividuals = ArrayList()


        // Driver ID fleets list only telematics rows that have a driver id.
        if (this.core.FleetType() == Fleet_Type.Driver_ID) {
            for (current: TelematicsObject in this.telematics) {
                if (current.driver_id.isNotEmpty()) {
                    val newIndi = FilterDriver(current.driver_id, current.service_id, current.driver_id, current.driver_name, current.vehicle_registration, true)
                    listOfIndividuals.add(newIndi)
                }
            }
        } else if (this.core.FleetType() == Fleet_Type.Mixed_Fleet) {
            // Mixed fleets list a row by its driver id when it has one, else by its service id,
            // passing an empty string in the other id position; rows with neither are dropped.
            for (current: TelematicsObject in this.telematics) {
                if (current.driver_id.isNotEmpty()) {
                    current.Logit()
                    val newIndi = FilterDriver(current.driver_id, "", current.driver_id, current.driver_name, current.vehicle_registration, true)
                    listOfIndividuals.add(newIndi)
                } else if (current.service_id.isNotEmpty()) {
                    val newIndi = FilterDriver(current.service_id, current.service_id, "", current.driver_name, current.vehicle_registration, true)
                    listOfIndividuals.add(newIndi)
                }
            }
        } else {
            // Any other fleet type builds entries from the vehicle list, skipping vehicles without
            // a service id.
            for (v: VehicleModel in this.services) {
                if (v.service_id.isNotEmpty()) {
                    val newIndi = FilterDriver(v.service_id, v.service_id, "", v.driver_name, v.vehicle_registration, true)
                    listOfIndividuals.add(newIndi)
                }
            }
        }

        // updateList applies the current search, reselects matching entries and publishes them to
        // the list view.
        updateList()


    }


}
