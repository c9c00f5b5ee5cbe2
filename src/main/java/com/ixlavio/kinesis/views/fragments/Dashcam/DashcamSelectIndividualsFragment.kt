/*
 * Lets the user pick individual drivers or vehicles for a dashcam search, stores the picks in
 * history, and moves on to the date picker. On resume it takes the vehicle list from core, and for
 * telematics customers also the telematics list, and fetches them over the network when they are
 * empty. AssembleFilterItems then builds listOfIndividuals from history.sortType and the fleet
 * type. updateList filters that list by the search text into searchableList, which backs the
 * adapter. Selection lives in each FilterDriver's selected flag, which list taps, the select
 * button and the search all change, and GoSelected splits the selected entries into driver and
 * vehicle IDs.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.content.Context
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
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter
import com.ixlavio.kinesis.views.adapters.SelectIndividualVehicleAdapter

class DashcamSelectIndividualsFragment : BaseListFragment() {

    private lateinit var select: Button
    private lateinit var goButton: Button

    private var mSearchText: SearchView? = null

    // Stores the list of all individuals (drivers or vehicles) assembled from the current data.
    private var listOfIndividuals: ArrayList<FilterDriver> = ArrayList()

    // The search bar filtered list of the individuals in the above list
    // that the search query matches.
    var searchableList: ArrayList<FilterDriver> = ArrayList()

    /**
     * Vehicle list last read from core; if it is empty on resume, a network fetch is started.
     */
    private var services : ArrayList<VehicleModel> = ArrayList()

    /**
     * Telematics entries from core; driver entries are built from these when sorting by driver.
     */
    private var telematics: ArrayList<TelematicsObject> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_multi_individual_selector, container, false)

        goButton = rootView.findViewById(R.id.button_select_go)
        select = rootView.findViewById(R.id.button_select_all)
        mSearchText = (rootView.findViewById(R.id.standard_search_box))

        // Tapping anywhere on the collapsed search view expands it, not just its icon.
        mSearchText?.apply { setOnClickListener {
            mSearchText?.isIconified = false }
        }
        // The individuals get filtered/searched as soon as the user inputs characters.
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
            // Each keystroke refilters and also resets selection: matching entries become selected
            // and the rest are deselected, so earlier manual picks are overwritten.
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }
        })

        goButton.setOnClickListener { GoSelected() }
        select.setOnClickListener { ToggleAll() }

        return rootView
    }

    /**
     * Any selection, partial or full, is cleared, as the button label shows. Only an empty
     * selection becomes select-all. On an empty list this sets nothing.
     */
    private fun ToggleAll(){
        SetAllVisibleState(NoneSelected())
    }

    /**
     * Sets the flag on every entry of the full list, including entries the current search hides.
     * It then redraws through whichever adapter type updateList installed for the sort type and
     * refreshes the button label. Nothing happens before the list view exists, and any exception,
     * such as an adapter of the other type, is dropped and leaves the label as it was.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (listView != null) {
                for (individual in listOfIndividuals) {
                    individual.selected = visibleState
                }

                if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                    val adapter: SelectIndividualVehicleAdapter = listView!!.adapter as SelectIndividualVehicleAdapter
                    adapter.notifyDataSetChanged()
                } else {
                    val adapter: SelectIndividualAdapter = listView!!.adapter as SelectIndividualAdapter
                    adapter.notifyDataSetChanged()
                }
                ShowVisibleState()
            }
        }catch (ex: Exception){
        }
    }

    /**
     * The label offers select-all only when nothing is selected, which matches ToggleAll selecting
     * everything in exactly that case; without a context the label is left alone.
     */
    fun ShowVisibleState(){
        val ctx: Context? = context
        if (ctx != null) {
            if (NoneSelected()) {
                select.text = ctx.getText(R.string.select_all)
            } else {
                select.text = ctx.getText(R.string.deselect_all)
            }
        }
    }

    /**
     * True when every entry is selected, and also for an empty list.
     */
    fun AllSelected(): Boolean {
        for (individual in listOfIndividuals) {
            if (individual.selected == false) {
                return false
            }
        }
        return true
    }

    /**
     * True for an empty list too.
     */
    fun NoneSelected(): Boolean {
        for (individual in listOfIndividuals) {
            if (individual.selected) {
                return false
            }
        }
        return true
    }

    /**
     * Rebuilds both history lists from scratch on each press, so earlier picks never carry over.
     * It walks the full list, so entries hidden by the search still count if they are selected.
     */
    private fun GoSelected() {
        history.driversToSelect = ArrayList()
        history.vehiclesToSelect = ArrayList()

        for (individual in listOfIndividuals) {
            if (individual.selected) {
                // An entry with a non-empty driverID counts as a driver; otherwise, including a
                // null or empty ID, its serviceID goes to the vehicle list.
                if (individual.driverID != null && individual.driverID!!.count() > 0) {
                    history.driversToSelect.add(individual.driverID!!)
                } else {
                    history.vehiclesToSelect.add(individual.serviceID)
                }
            }
        }
        // With nothing selected the user stays here and sees an alert; navigation happens only
        // when at least one ID was collected.
        if (history.driversToSelect.isEmpty() && history.vehiclesToSelect.isEmpty()) {
            val act: KinesisActivity? = mActivity
            if (act != null) {
                val context = act.getWindow().context
                context.showAlert(R.string.app_name, R.string.no_vehicle_selected)
            }
        } else {
            NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
        }
    }

    /**
     * The adapter is rebuilt over searchableList each time, so the view shows only matches while
     * listOfIndividuals keeps every entry.
     */
    private fun updateList() {

        val fullList = listOfIndividuals
        searchableList = ArrayList()
        val mSuggestionStr = "" + mSearchText?.query
        for (individual in fullList) {
            // An empty query matches everything; otherwise a case-insensitive substring test runs
            // on driverName or registration, so a query of "ab" matches a registration "XAB12".
            if (mSuggestionStr.length == 0 || individual.driverName.contains(mSuggestionStr, true) || individual.registration.contains(mSuggestionStr, true)) {
                individual.selected = true
                if (searchableList == null) {
                    continue
                }
                searchableList.add(individual)
            } else {
                individual.selected = false
            }
        }

        // Without an attached activity no adapter is set, so the list keeps showing its previous
        // contents.
        val act: KinesisActivity? = mActivity
        if (act != null) {
            if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                listAdapter = SelectIndividualVehicleAdapter(act, searchableList)
            } else {
                listAdapter = SelectIndividualAdapter(act, searchableList)
            }
        }
        this.ShowVisibleState()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Toggles the tapped entry, then redraws and updates the select button label the same way
        // ShowVisibleState does.
        val individual = listAdapter!!.getItem(position) as FilterDriver
        individual.selected = individual.selected == false

        if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
            val adapter: SelectIndividualVehicleAdapter = l.adapter as SelectIndividualVehicleAdapter
            adapter.notifyDataSetChanged()
        } else {
            val adapter: SelectIndividualAdapter = l.adapter as SelectIndividualAdapter
            adapter.notifyDataSetChanged()
        }

        val ctx: Context? = context
        if (ctx != null) {
            if (NoneSelected()) {
                select.text = ctx.getText(R.string.select_all)
            } else {
                select.text = ctx.getText(R.string.deselect_all)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val act: KinesisActivity? = mActivity
        if (act != null) {
            // Clearing the query first means the list built below is shown unfiltered.
            mSearchText?.setQuery("", false)
            if (history.sortType == Journey_Sort_Type.Individual_Driver) {
                // Sets the top toolbar title.
                AddTitle(act.getString(R.string.select_drivers))
            } else {
                // Sets the top toolbar title.
                AddTitle(act.getString(R.string.text_ab_svf_title))
            }

            // An empty cached vehicle list triggers a network fetch; otherwise the telematics list
            // is checked next.
            services = core.GetCurrentVehicleList()
            if (services == null || services.isEmpty()) {
                CallNetworkPositions()
            } else {
                checkTelematics()
            }
        }
    }

    /**
     * Only telematics customers need the telematics list. When it is already cached, or not
     * needed, the items are built at once; otherwise it is fetched first.
     */
    fun checkTelematics() {
        if (core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()
            if (telematics == null || telematics.isEmpty()) {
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
     * Runs on the UI thread and waits 500 ms before stopping the spinner and building the list
     * from the freshly cached vehicle and telematics data; nothing runs if the activity is gone.
     */
    override fun PostVehicleCall() {
        val act: KinesisActivity? = mActivity
        if (act != null) {
            act.runOnUiThread(java.lang.Runnable {
                Handler().postDelayed({
                    stopSpinner()
                    services = core.GetCurrentVehicleList()
                    telematics = core.GetCurrentTelematicsList()

                    AssembleFilterItems()
                }, 500)
            })
        }
    }

    /**
     * Starts from an empty list each time, so repeated calls never duplicate entries. Every entry
     * is created with the final flag true, but updateList then sets each selection from the search
     * text.
     */
    fun AssembleFilterItems(){
        services = core.GetCurrentVehicleList()
        telematics = core.GetCurrentTelematicsList()
        stopSpinner()
        listOfIndividuals = ArrayList()

        log.Log("Sort type: " + history.sortType.name)

        var count = 0
        // For Individual_Driver with a fleet type that is neither Driver_ID nor Mixed_Fleet, no
        // entries are added.
        if (history.sortType == Journey_Sort_Type.Individual_Driver) {
            // Driver_ID fleets list only telematics entries that have a driver ID; entries without
            // one are skipped.
            if (core.FleetType() == Fleet_Type.Driver_ID) {
                log.Log("Adding Driver ID")
                for (temp in telematics) {
                    if (temp.driver_id.count() > 0) {
                        count++
                        listOfIndividuals.add(FilterDriver(temp.driver_id, temp.service_id, temp.driver_id, temp.driver_name, temp.vehicle_registration,true))
                    }
                }
            } else if (core.FleetType() == Fleet_Type.Mixed_Fleet) {
                log.Log("Adding Mixed Fleet")
                // Mixed fleets list a driver entry, with an empty service ID, when a driver ID
                // exists, and otherwise a vehicle entry keyed by service ID. Only driver entries
                // are counted, so count can be lower than the list size.
                for (temp in telematics) {
                    if (temp.driver_id.count() > 0) {
                        count++
                        temp.Logit()
                        listOfIndividuals.add(FilterDriver(temp.driver_id, "", temp.driver_id, temp.driver_name, temp.vehicle_registration, true))
                    } else if (temp.service_id.count() > 0) {
                        listOfIndividuals.add(FilterDriver(temp.service_id, temp.service_id, "", temp.driver_name, temp.vehicle_registration, true))
                    }
                }
            }
        } else {
            // Any sort type other than Individual_Driver lists each vehicle from services that has
            // a non-empty service ID.
            log.Log("Adding Service ID")
            for (temp in services) {
                if (temp.service_id.count() > 0) {
                    count++
                    listOfIndividuals.add(FilterDriver(temp.service_id, temp.service_id, "", temp.driver_name, temp.vehicle_registration, true))
                }
            }
        }


        log.Log("Number of drivers: " + count)
        updateList()
    }

    companion object {
        /**
         * Stores the Fragments value in fragmentID and its ordinal in the arguments under the key
         * "x".
         */
        fun newInstance(sectionNumber : Fragments) : DashcamSelectIndividualsFragment {
            val fragment = DashcamSelectIndividualsFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x",sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
