/*
 * Lets the user choose which vehicles to show, either one by one from a searchable list or by
 * toggling driver or vehicle groups, then passes the choice to core and opens a live map. The
 * selection lives in each model's visible flag, on lists cloned from core in onResume, so nothing
 * reaches core until GoSelected. isGroup picks which adapter updateList installs and which list
 * the select-all logic walks. Each updateList call rebuilds the adapter from the search text and
 * then calls SetAllVisibleState(true), so any rebuild drops earlier manual toggles. GoSelected
 * applies group choices to the vehicles before checking that at least one vehicle is selected.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter
import com.ixlavio.kinesis.views.adapters.SelectVehicleAdapter

class SelectVehicleListFragment : BaseListFragment() {
    private var mGroupSelector: View? = null
    private var mVehicleSelector: View? = null

    private var searchView: LinearLayout? = null
    private var mSearchText: SearchView? = null

    private var mGroupButton: TextView? = null
    private var mVehicleButton: TextView? = null

    private lateinit var select: TextView
    private lateinit var goButton: TextView

    private var vehicleGroups: TextView? = null
    private var driverGroups: TextView? = null
    /**
     * True means listOfGroups holds driver groups and GoSelected uses SelectForDriverGroup; false
     * means vehicle groups and SelectForGroup.
     */
    private var showDriverGroups = true

    private var telematicsSelector: LinearLayout? = null

    /**
     * True while the group tab is active; decides the adapter type and whether the select-all
     * logic reads groups or vehicles.
     */
    private var isGroup = false

    /**
     * Clones taken from core in onResume; toggles change these copies in place until GoSelected
     * hands them to core.
     */
    private var listOfVehicles = ArrayList<VehicleModel>()
    private var listOfGroups = ArrayList<GroupModel>()

    private var sortByDriver = false

    /**
     * Vehicles currently shown after search filtering, rebuilt by updateList; AllSelected reads
     * this list rather than listOfVehicles.
     */
    var searchableList = ArrayList<VehicleModel>()

    /**
     * Flips the tapped item's visible flag, refreshes the adapter, then sets the select button's
     * label from AllSelected.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))

        val adapt = l.adapter
        if (adapt != null) {
            if (isGroup) {
                // The type check keeps the cast valid if the adapter does not hold the kind of
                // model the current tab expects.
                if (adapt.getItem(position) is GroupModel) {
                    val model = adapt.getItem(position) as GroupModel
                    model.visible = !model.visible
                    (adapt as SelectGroupAdapter).notifyDataSetChanged()
                }
            } else {
                if (adapt.getItem(position) is VehicleModel) {
                    val model = adapt.getItem(position) as VehicleModel
                    // Private vehicles can never be toggled on, but the adapter is still
                    // refreshed.
                    if (!model.private_vehicle) {
                        model.visible = !model.visible
                    }
                    (adapt as SelectVehicleAdapter).notifyDataSetChanged()
                }
            }
            val it = context
            if (it != null) {
                // Example: one private unselected vehicle and one selected vehicle give
                // AllSelected true, so the label becomes deselect_all.
                if (AllSelected()) {
                    select.text = it.getText(R.string.deselect_all)
                } else {
                    select.text = it.getText(R.string.select_all)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart because mSearchText is only found in onCreateView; each text
        // change rebuilds the list and reselects every match.
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submission to the SearchView's default handling.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }

        })
    }

    /**
     * If everything shown is already selected, this clears the selection; otherwise it selects
     * everything.
     */
    private fun ToggleAll() {
        SetAllVisibleState(!AllSelected())
    }

    /**
     * Sets every group, or every vehicle, to visibleState and sets the label from the requested
     * state rather than recomputing it.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            val l = listView
            if (l != null) {

                if (isGroup) {
                    if (listOfGroups.isNotEmpty()) {
                        for (model in listOfGroups) {
                            model.visible = visibleState
                        }
                        (listView?.adapter as SelectGroupAdapter).notifyDataSetChanged()
                    }
                } else {
                    // The full listOfVehicles is walked, so vehicles hidden by the search are
                    // deselected. Example: query "AB" with visibleState true selects registration
                    // "XAB1", deselects "CD2", and leaves private vehicles off.
                    if (listOfVehicles.isNotEmpty()) {
                        var searchValue = mSearchText?.query.toString()
                        for (model in listOfVehicles) {
                            if (model.private_vehicle || !visibleState) {
                                model.visible = false
                            } else {
                                if (searchValue.length == 0 || model.driver_name.contains(searchValue, ignoreCase = true) || model.vehicle_registration.contains(searchValue, ignoreCase = true)) {
                                    model.visible = visibleState
                                } else {
                                    // The value typed into the search bar cannot be found in driver name or registration name and so shouldn't be selected
                                    model.visible = false
                                }
                            }
                        }
                        (listView?.adapter as SelectVehicleAdapter).notifyDataSetChanged()
                    }
                }

                context?.let {
                    if (visibleState) {
                        select.text = it.getText(R.string.deselect_all)
                    } else {
                        select.text = it.getText(R.string.select_all)
                    }
                }
            }
        } catch (e : Exception) {
            // Any exception, such as a failed adapter cast, silently abandons the update and
            // leaves the label as it was.
            return
        }
    }

    /**
     * In group mode, true only if every group is visible; otherwise true only if every non-private
     * shown vehicle is visible. Empty lists give true.
     */
    fun AllSelected(): Boolean {
        if (isGroup) {
            for (model in listOfGroups) {
                if (!model.visible) {
                    return false
                }
            }
        } else {
            for (model in searchableList) {
                if (!model.visible && !model.private_vehicle) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Checks the whole listOfVehicles, not only the filtered list; private vehicles are ignored
     * either way.
     */
    fun NoneSelected(): Boolean {
        for (model in listOfVehicles) {
            if (model.visible && !model.private_vehicle) {
                return false
            }
        }
        return true
    }

    private fun GoSelected() {
        // In group mode, each vehicle first applies listOfGroups through SelectForDriverGroup or
        // SelectForGroup, so NoneSelected sees the result of the group choice.
        if (isGroup) {
            if (showDriverGroups) {
                for (vehicleModel in listOfVehicles) {
                    vehicleModel.SelectForDriverGroup(listOfGroups)
                }
            } else {
                for (vehicleModel in listOfVehicles) {
                    vehicleModel.SelectForGroup(listOfGroups)
                }
            }
        }
        if (!NoneSelected()) {
            // Live_Map is chosen only when ShoulSeeNewUI and useFlutter are both true; otherwise
            // Old_Live_Map.
            val shouldReplace = CoreVehicleDriverHelper.getInstance().ShoulSeeNewUI() && mActivity?.useFlutter == true
            // The list must be stored and redisplayFleet set before navigating, so the map screen
            // receives them.
            core.UpdateCurrentVehicleList(listOfVehicles)
            core.redisplayFleet = true
            NavigateTo(if (shouldReplace) Fragments.Live_Map else Fragments.Old_Live_Map)
        } else {
            // If nothing is selected, only an alert is shown and the screen stays open.
            mActivity?.let {
                showAlert(it.window.context, R.string.app_name, R.string.no_vehicle_selected)
            }
        }
    }

    private fun groupButtonPressed() {
        mGroupSelector?.setBackgroundResource(R.color.selector_set)
        mVehicleSelector?.setBackgroundResource(R.color.white)
        // Telematics customers keep their current driver/vehicle group choice; all other customers
        // are forced onto vehicle groups, which are reloaded from core.
        if (core.IsTelematicsCustomer()) {
            telematicsSelector?.visibility = View.VISIBLE
        } else {
            telematicsSelector?.visibility = View.GONE
            showDriverGroups = false
            listOfGroups = core.GetCurrentVehicleGroupsCloned()
        }
        // Groups are not filtered, so the search box is hidden and its query cleared.
        searchView?.visibility = View.GONE
        mSearchText?.setQuery("", false)
        isGroup = true
        updateList()
    }

    private fun vehicleButtonPressed() {
        mGroupSelector?.setBackgroundResource(R.color.white)
        mVehicleSelector?.setBackgroundResource(R.color.selector_set)
        mSearchText?.setQuery("", false)
        searchView?.visibility = View.VISIBLE
        telematicsSelector?.visibility = View.GONE
        isGroup = false
        updateList()
    }

    /**
     * Builds the adapter for the active tab from the cloned lists, then selects all through
     * SetAllVisibleState(true).
     */
    private fun updateList() {
        mActivity?.let {
            sortButtons()

            if (isGroup) {
                listAdapter = SelectGroupAdapter(it, this.listOfGroups)
            } else {
                val vehiclesWithoutGroups = ArrayList<VehicleModel>()
                searchableList = ArrayList()
                var searchValue = mSearchText?.query.toString()
                for (model in this.listOfVehicles) {

                    // An empty query matches everything; otherwise it needs a case-insensitive
                    // substring of the driver name or registration.
                    if (searchValue.length == 0 || model.driver_name.contains(searchValue, ignoreCase = true) || model.vehicle_registration.contains(searchValue, ignoreCase = true)) {
                    } else {
                        // The value typed into the search bar cannot be found in driver name or registration name and so shouldn't be added
                        continue
                    }

                    log.Log("group size = " + model.groups.size + ": Group " + model.groups)
                    // Vehicles whose first group name is non-empty go to the main part; the rest
                    // are appended after it in their original order. Example: A(group "X", colour
                    // 2), B(no groups), C(group "Y", colour 1) gives C, A, B.
                    if (model.groups.size > 0) {
                        if (model.groups[0].length > 0) {
                            log.Log("Adding " + model.driver_name + " to main list")
                            searchableList.add(model)
                        } else {
                            log.Log("Adding " + model.driver_name + " to no group list")
                            vehiclesWithoutGroups.add(model)
                        }
                    } else {
                        log.Log("Adding " + model.driver_name + " to no group list")
                        vehiclesWithoutGroups.add(model)
                    }
                }
                if (searchableList.size > 1) {
                    // sortBy is stable, so vehicles with equal device_group_color keep their
                    // relative order.
                    searchableList.sortBy { it.device_group_color }
                }
                searchableList.addAll(vehiclesWithoutGroups)
                listAdapter = SelectVehicleAdapter(it, searchableList)
            }
            // Any rebuild, whether from a keystroke, a tab change or a group-type switch, resets
            // the selection to all shown items.
            SetAllVisibleState(true)
        }
    }

    /**
     * Highlights the segment for the active group type: driverGroups gets the on background when
     * showDriverGroups is true, and vehicleGroups gets it otherwise.
     */
    fun sortButtons() {
        if (showDriverGroups) {
            driverGroups?.setTextColor(segmentedOffText)
            driverGroups?.setBackgroundResource(R.color.segmented_on_background)
            vehicleGroups?.setTextColor(segmentedOnText)
            vehicleGroups?.setBackgroundResource(R.drawable.segmentedoffbg)
        } else {
            driverGroups?.setTextColor(segmentedOnText)
            driverGroups?.setBackgroundResource(R.drawable.segmentedoffbg)
            vehicleGroups?.setTextColor(segmentedOffText)
            vehicleGroups?.setBackgroundResource(R.color.segmented_on_background)
        }
    }

    /**
     * Each resume returns to the vehicle tab with an empty search and fresh clones from core, so
     * unsaved toggles are discarded.
     */
    override fun onResume() {
        super.onResume()
        mSearchText?.setQuery("", false)
        isGroup = false
        telematicsSelector?.visibility = View.GONE
        listOfVehicles = core.GetCurrentVehicleListCloned()
        // showDriverGroups keeps its last value across resumes, so the group list is reloaded with
        // the same type.
        listOfGroups = if (showDriverGroups) core.GetCurrentDriverGroupsCloned() else core.GetCurrentVehicleGroupsCloned()
        sortButtons()
        updateList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_select_vehicles, container, false)

        goButton = rootView.findViewById(R.id.button_select_vehicles_go)
        select = rootView.findViewById(R.id.button_select_vehicles_all)

        searchView = rootView.findViewById(R.id.search_view)
        telematicsSelector = rootView.findViewById(R.id.select_vehicle_driver_id_seg)
        mSearchText = rootView.findViewById(R.id.standard_search_box)

        // If we click in the whole of the Search Text view expand it to full width
        mSearchText?.setOnClickListener {
            mSearchText?.setIconified(false)
        }

        mGroupSelector = rootView.findViewById(R.id.group_selector)
        mGroupButton = rootView.findViewById(R.id.group_button)
        mVehicleSelector = rootView.findViewById(R.id.vehicle_selector)
        mVehicleButton = rootView.findViewById(R.id.vehicle_button)

        // Every button here reports the tap with fsSend and fragmentID before doing its action.
        mVehicleButton?.setOnClickListener { button ->
            button?.let {
                it.fsSend(fragmentID)
            }
            vehicleButtonPressed()
        }
        mGroupButton?.setOnClickListener { button ->
            button?.let {
                it.fsSend(fragmentID)
            }
            groupButtonPressed()
        }

        goButton.setOnClickListener { button ->
            button?.let {
                it.fsSend(fragmentID)
            }
            GoSelected()
        }
        select.setOnClickListener { button ->
            button?.let {
                it.fsSend(fragmentID)
            }
            ToggleAll()
        }

        // Switching group type reloads fresh clones from core, so earlier group toggles are lost.
        vehicleGroups = rootView.findViewById<View>(R.id.select_vehicle_driver_id_vehicle_groups) as TextView
        vehicleGroups?.setOnClickListener { button ->
            button?.let {
                it.fsSend(fragmentID)
            }
            log.Log("Select Vehicles")
            showDriverGroups = false
            listOfGroups = core.GetCurrentVehicleGroupsCloned()
            updateList()
        }

        driverGroups = rootView.findViewById<View>(R.id.select_vehicle_driver_id_driver_groups) as TextView
        driverGroups?.setOnClickListener { button ->
            button?.let {
                it.fsSend(fragmentID)
            }
            log.Log("Select Drivers")
            showDriverGroups = true
            listOfGroups = core.GetCurrentDriverGroupsCloned()
            updateList()
        }

        // Hidden at start; only groupButtonPressed shows it, and only for telematics customers.
        telematicsSelector?.visibility = View.GONE
        return rootView
    }

    companion object {
        /**
         * The ID is set directly on the fragment and also stored in the arguments by ordinal under
         * "x".
         */
        fun newInstance(sectionNumber: Fragments): SelectVehicleListFragment {
            val fragment = SelectVehicleListFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args

            return fragment
        }
    }
}
