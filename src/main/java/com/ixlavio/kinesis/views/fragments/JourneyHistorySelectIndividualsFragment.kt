/*
 * Shows a searchable, tickable list of drivers or vehicles and passes the chosen ones on to the
 * journey history date picker. onResume reads the vehicle list from core, or fetches it over the
 * network if it is empty (the result comes back through PostVehicleCall). checkTelematics and
 * AssembleFilterItems then build listOfIndividuals. updateList filters that list by the search
 * text into searchableList and installs a new adapter. Each FilterDriver object appears in both
 * lists, so its selected flag is the one shared state that clicks, search, toggling and GoSelected
 * all read and write.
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
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter
import com.ixlavio.kinesis.views.adapters.SelectIndividualVehicleAdapter

class JourneyHistorySelectIndividualsFragment : BaseListFragment() {

    /**
     * The full, unfiltered list, rebuilt by each AssembleFilterItems call; toggling and GoSelected
     * read the flags of every entry here, including entries hidden by the search.
     */
    private var listOfIndividuals = ArrayList<FilterDriver>()
    /**
     * The same FilterDriver objects as listOfIndividuals that match the query, handed to the
     * adapter, so a tick on screen changes the shared object.
     */
    var searchableList = ArrayList<FilterDriver>()
    private var services = ArrayList<VehicleModel>()
    private var telematics = ArrayList<TelematicsObject>()
    private lateinit var goButton: Button
    private lateinit var select: Button
    private var mSearchText: SearchView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val mView = inflater.inflate(R.layout.fragment_multi_individual_selector, container, false)
        this.goButton = mView.findViewById(R.id.button_select_go)
        this.select = mView.findViewById(R.id.button_select_all)
        this.mSearchText = mView.findViewById(R.id.standard_search_box)
        this.goButton.fsShow()
        this.select.fsShow()
        // Tapping anywhere on the box expands it for typing, rather than only tapping its icon.
        mSearchText?.setOnClickListener {
            this.mSearchText?.setIconified(false)
        }
        this.mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Each keystroke re-filters the list, and updateList also resets the ticks: matches
            // become selected and non-matches deselected.
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        this.goButton.setOnClickListener { view ->
            view?.fsSend(fragmentID)
            GoSelected()
        }
        this.select.setOnClickListener { view ->
            view?.fsSend(fragmentID)
            ToggleAll()
        }
        return mView
    }

    /**
     * If nothing is selected, selects everything; otherwise clears everything. For example, with 2
     * of 5 ticked, NoneSelected is false, so all 5 are cleared.
     */
    private fun ToggleAll(){
        SetAllVisibleState(NoneSelected())
    }

    /**
     * The cast must match the adapter type updateList chose for the same sortType; any exception
     * here, including a failed cast, is swallowed and leaves the label unchanged.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (listView != null) {
                for (fd in listOfIndividuals) {
                    fd.selected = visibleState
                }
                if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                    (listView.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
                } else {
                    (listView.adapter as SelectIndividualAdapter).notifyDataSetChanged()
                }
                ShowVisibleState()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The label offers the action ToggleAll will perform: "select all" only when nothing is
     * ticked.
     */
    fun ShowVisibleState() {
        context?.apply { if (NoneSelected()) select.text = getText(R.string.select_all) else select.text = getText(R.string.deselect_all) }
    }

    /**
     * An empty list counts as all selected.
     */
    fun AllSelected(): Boolean {
        for (fd in listOfIndividuals) {
            if (!fd.selected) {
                return false
            }
        }
        return true
    }

    /**
     * An empty list counts as none selected, so it shows "select all".
     */
    fun NoneSelected(): Boolean {
        for (fd in listOfIndividuals) {
            if (fd.selected) {
                return false
            }
        }
        return true
    }

    /**
     * The destination lists are rebuilt on each press, so earlier choices are dropped. An entry
     * with a non-empty driverID goes to drivers; any other entry goes to vehicles by its
     * serviceID.
     */
    private fun GoSelected() {
        history.driversToSelect = ArrayList()
        history.vehiclesToSelect = ArrayList()
        for (fd in listOfIndividuals) {
            if (fd.selected) {
                if (fd.driverID != null && fd.driverID!!.length > 0) {
                    history.driversToSelect.add(fd.driverID!!)
                } else {
                    history.vehiclesToSelect.add(fd.serviceID!!)
                }
            }
        }

        // With nothing ticked, the user gets an alert and stays on this screen.
        if (history.driversToSelect.isEmpty() && history.vehiclesToSelect.isEmpty()) {
            mActivity?.apply { showAlert(window.context, R.string.app_name, R.string.no_vehicle_selected) }
        } else {
            NavigateTo(Fragments.Journey_History_Date_Picker_Fragment)
        }
    }

    /**
     * Matches the query case-insensitively against driver name or registration; an empty query
     * keeps and selects every entry.
     */
    private fun updateList() {
        val lst = listOfIndividuals
        searchableList = ArrayList()
        val text = mSearchText?.query.toString()

        for (i in lst) {
            // For example, query "ab" keeps a driver named "Abbott" and ticks it, while an entry
            // matching neither field is unticked even if the user had ticked it before.
            if (text.isEmpty() || i.driverName!!.contains(text, true) || i.registration!!.contains(text, true)) {
                i.selected = true
                searchableList?.add(i)
            } else
                i.selected = false
        }

        // A fresh adapter over searchableList is installed on each call, and only while the
        // activity is attached.
        mActivity?.apply {
            if (history.sortType == Journey_Sort_Type.Individual_Vehicle) listAdapter = SelectIndividualVehicleAdapter(this, searchableList)
            else listAdapter = SelectIndividualAdapter(this, searchableList)
        }
        ShowVisibleState()
    }

    /**
     * Logs an analytics row-selected event, then flips the tapped item. getItem reads from
     * searchableList, so the position refers to the filtered list.
     */
    override fun onListItemClick(list: ListView, v: View, pos: Int, id: Long) {
        FS.event(
            mActivity!!, "TableRowSelected", mapOf(
                "ScreenName" to AnalyticsHelper.getInstance().ScreenName(
                    fragmentID
                )
            )
        )
        val fd = listAdapter?.getItem(pos) as FilterDriver
        fd.selected = !fd.selected
        if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
            (list.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
        } else {
            (list.adapter as SelectIndividualAdapter).notifyDataSetChanged()
        }
        context?.apply { if (NoneSelected()) select.text = getText(R.string.select_all) else select.text = getText(R.string.deselect_all) }
    }

    /**
     * Sets the title by sort type, then loads data: an empty vehicle list triggers a network
     * fetch; otherwise the telematics check follows.
     */
    override fun onResume() {
        super.onResume()
        mActivity?.apply {
            mSearchText?.setQuery("", false)
            if (history.sortType == Journey_Sort_Type.Individual_Driver) {
                AddTitle(getString(R.string.select_drivers))
            } else {
                AddTitle(getString(R.string.text_ab_svf_title))
            }
            services = core.GetCurrentVehicleList()
            if (services == null || services!!.isEmpty()) {
                CallNetworkPositions()
            } else {
                checkTelematics()
            }
        }
    }

    /**
     * Only telematics customers need the telematics list; it is fetched when empty, otherwise the
     * items are built at once.
     */
    fun checkTelematics(){
        if(core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()
            if(telematics == null || telematics!!.isEmpty()) {
                log.Log("Calling TM")
                CallTelematics()
            } else {
                AssembleFilterItems()
            }
        } else {
            AssembleFilterItems()
        }
    }

    /**
     * Runs after a network call: after a 500 ms delay on the UI thread, it stops the spinner and
     * rebuilds the items from the freshly stored lists.
     */
    override fun PostVehicleCall() {
        mActivity?.apply { runOnUiThread { Handler().postDelayed({
                stopSpinner()
                services = core.GetCurrentVehicleList()
                telematics = core.GetCurrentTelematicsList()
                AssembleFilterItems()
            }, 500L)
        } }
    }

    /**
     * Re-reads both lists from core, so it works the same whether it is reached directly or after
     * a fetch.
     */
    fun AssembleFilterItems() {
        services = core.GetCurrentVehicleList()
        telematics= core.GetCurrentTelematicsList()
        stopSpinner()
        listOfIndividuals = ArrayList<FilterDriver>()
        log.Log("Sort type: ${history.sortType.name}")
        // Counts only driver entries in the mixed-fleet branch, not vehicle-only ones; it is used
        // only for the log line.
        var count = 0
        // Driver sort: a Driver_ID fleet adds telematics entries that have a driver id. A mixed
        // fleet also adds entries with only a service id, passing an empty string where driver
        // entries pass driver_id. Other fleet types add nothing.
        if (history.sortType == Journey_Sort_Type.Individual_Driver) {
            if (core.FleetType() == Fleet_Type.Driver_ID) {
                log.Log("Adding Driver ID")
                for (vm in telematics!!) {
                    if (vm.driver_id.length > 0){
                        count++
                        listOfIndividuals.add(FilterDriver(vm.driver_id, vm.service_id, vm.driver_id, vm.driver_name, vm.vehicle_registration, true))
                    }
                }
            } else if (core.FleetType()== Fleet_Type.Mixed_Fleet) {
                log.Log("Adding Mixed Fleet")
                for(vm in telematics!!) {
                    if(vm.driver_id.length>0) {
                        count++
                        vm.Logit()
                        listOfIndividuals.add(FilterDriver(vm.driver_id, "", vm.driver_id, vm.driver_name, vm.vehicle_registration, true))
                    } else if(vm.service_id.length>0) {
                        listOfIndividuals.add(FilterDriver(vm.service_id, vm.service_id, "", vm.driver_name, vm.vehicle_registration, true))
                    }
                }
            }
        } else {
            // Any other sort type lists vehicles from the services list that have a non-empty
            // service_id, all initially ticked.
            log.Log("Adding Service ID")
            for (vm in services!!) {
                if (vm.service_id.length > 0) {
                    count++
                    listOfIndividuals.add(FilterDriver(vm.service_id, vm.service_id, "", vm.driver_name, vm.vehicle_registration, true))
                }
            }
        }
        log.Log("Number of drivers: $count")
        // Applies the current search text, which also resets the ticks built above.
        updateList()
    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): JourneyHistorySelectIndividualsFragment {
            // Stores the fragment id on the instance and its ordinal under the key "x" in the
            // arguments.
            return JourneyHistorySelectIndividualsFragment().apply {
                fragmentID = sectionNumber
                arguments = Bundle().apply {
                    putInt("x", sectionNumber.ordinal)
                }
            }
        }
    }
}
