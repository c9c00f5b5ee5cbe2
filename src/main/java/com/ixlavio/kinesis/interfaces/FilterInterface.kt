/*
 * Implements a slide-over filter panel as default methods on an interface, while the implementing
 * screen supplies the view fields, the selection lists and the abstract callbacks. SetUpFilter has
 * to run first: it binds every view by id, wires the click and search listeners and hides the
 * panel. AssembleFilterItems then fills the driver and group containers from the helper
 * singletons, with every item starting selected. SelectView switches between the main menu (0),
 * the date page (1) and the shared list page (any other value), and the list page is rebuilt by
 * UpdateList. Selection lives in each item's selected flag, which the toggles and list taps change
 * and UpdateVehicleList and UpdateVehicleGroupList read back into ID lists.
 */
package com.ixlavio.kinesis.interfaces

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.FilterTypes
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.filtercontainers.FilterGroup
import com.ixlavio.kinesis.views.adapters.SelectGroupFilterAdapter
import com.ixlavio.kinesis.views.adapters.SelectVehicleFilterAdapter

import java.util.ArrayList

/**
 * The interface holds no state, so every property below must be backed by the implementing class
 * before SetUpFilter or AssembleFilterItems runs.
 */
interface FilterInterface {

    // Main views
    var filterView: LinearLayout?
    var filterListView: LinearLayout?
    var filterDateRangeView: LinearLayout?
    var filterMainMenuView: LinearLayout?

    // Menu Items
    var filterDateRange : LinearLayout?
    var filterIndividualVehicles : LinearLayout?
    var filterVehicleGroups : LinearLayout?
    var filterDriverGroups: LinearLayout?
    var filterAllVehicles : LinearLayout?

    // Date range values
    var filterToday : LinearLayout?
    var filterYesterday : LinearLayout?
    var filterSevenDays : LinearLayout?
    var filterThirtyDays : LinearLayout?

    var filterTodayText : TextView?
    var filterYesterdayText : TextView?
    var filterSevenDaysText : TextView?
    var filterThirtyDaysText : TextView?

    // Date buttons
    var filterDateCancel : TextView?
    var filterDateGo : TextView?

    // List view
    var filterList : ListView?

    // List view titles / buttons
    var filterListTitle : TextView?
    var filterSearchView : SearchView?
    var filterListClear : TextView?
    var filterListToggle : TextView?
    var filterListCancel : TextView?
    var filterListUpdate : TextView?

    // Settable values
    var unselectedTextColour : Int
    /**
     * Colours applied by SetDateBackground to the date row texts; the row backgrounds use colour
     * resources instead.
     */
    var selectedTextColour : Int

    /**
     * Holds one of the date codes 11 to 14 wired in SetUpFilter; HighlightCurrentDate replaces any
     * other value with 13.
     */
    var selectedDateRange : Int

    /**
     * UpdateList copies the current adapter type here each time it runs, and CloseSubMenu and
     * CloseFilterFromOutside copy it back, so cancelling returns to the type seen at the last list
     * rebuild.
     */
    var previousSelectedAdapter : FilterTypes
    var currentlySelectedAdapter : FilterTypes

    /**
     * Rebuilt from the item flags by AssembleFilterItems, UpdateVehicleList and
     * UpdateVehicleGroupList; each is cleared before refilling, so repeated calls do not duplicate
     * IDs.
     */
    var selectedVehicleIDs : ArrayList<String>
    var selectedGroupIDs : ArrayList<String>
    var selectedDriverIDs: ArrayList<String>

    /**
     * Full item lists; the selection toggles and the all/none checks work on these, not on the
     * search lists.
     */
    var filterDriversContainer: ArrayList<FilterDriver>
    var filterSearchDriversContainer: ArrayList<FilterDriver>
    var filterVehicleGroupsContainer: ArrayList<FilterGroup>
    var filterTelematicsGroupsContainer: ArrayList<FilterGroup>

    /**
     * Search lists are replaced by new ArrayList instances on every UpdateList call, so any
     * reference held elsewhere stops tracking them; they contain the same item objects as the full
     * lists.
     */
    var filterSearchVehicleGroupsContainer: ArrayList<FilterGroup>
    var filterSearchTelematicsGroupsContainer: ArrayList<FilterGroup>

    /**
     * Set by SelectView and passed to PrePopulateSelectedList and PopulateSelectedList on each
     * list rebuild.
     */
    var currentView : Int

    /**
     * Called at the end of UpdateList, after the search lists and selection flags have been
     * rebuilt; PrePopulateSelectedList is called before that rebuild.
     */
    fun PopulateSelectedList(viewToShow : Int)
    fun PrePopulateSelectedList(viewToShow : Int)

    // Helpers
    val coreI : CoreVehicleDriverHelper get() =  CoreVehicleDriverHelper.instance
    /**
     * Each getter reads the singleton on every access rather than caching it.
     */
    val settingsI : SettingHelper get() =  SettingHelper.instance
    val vPerformanceI : VehiclePerformanceHelper get() =  VehiclePerformanceHelper.instance
    val logI: LoggingService get() = LoggingService.sharedService

    var vehicles : ArrayList<String>
    var vehicleGroups : ArrayList<String>
    var driverGroups : ArrayList<String>

    /**
     * Resets the panel without restoring the previous adapter type, unlike the two close paths
     * below.
     */
    fun CloseFilter() {
        InitialiseFilter()
    }
    fun CloseFilterFromOutside() {
        // Restoring the adapter type first means a tap on the backdrop discards a list type chosen
        // on the page just left.
        currentlySelectedAdapter = previousSelectedAdapter
        CloseFilter()
    }

    fun CloseSubMenu() {
        currentlySelectedAdapter = previousSelectedAdapter
        InitialiseFilter()
    }

    /**
     * Besides hiding the whole panel, this makes the main menu the visible page, so the next time
     * filterView is shown it opens on the menu.
     */
    fun InitialiseFilter() {
        filterView?.visibility = View.GONE

        filterListView?.visibility= View.GONE
        filterDateRangeView?.visibility= View.GONE
        filterMainMenuView?.visibility= View.VISIBLE
    }

    /**
     * Rebuilds every container and ID list from scratch, so it can be re-run when the helper data
     * changes; all items come back selected.
     */
    fun AssembleFilterItems() {

        LoggingService.sharedService.Log("Assembling filter")

        filterDriversContainer.clear()
        filterVehicleGroupsContainer.clear()
        filterTelematicsGroupsContainer.clear()

        selectedDriverIDs.clear()
        selectedGroupIDs.clear()
        selectedVehicleIDs.clear()

        // In driver ID fleets only telematics entries with a driver ID become list items, while
        // vehicle IDs are taken from the whole vehicle list without an emptiness check.
        if(coreI.FleetType() == Fleet_Type.Driver_ID) {

            for(obj in coreI.GetCurrentTelematicsList()) {

                if(obj.driver_id.isNotEmpty()) {
                    selectedDriverIDs.add(obj.driver_id)
                    filterDriversContainer.add(FilterDriver(obj.driver_id, obj.service_id, obj.driver_id, obj.driver_name, obj.vehicle_registration, true))
                }


            }

            for(v in coreI.GetCurrentVehicleList()) {
                selectedVehicleIDs.add(v.service_id)
            }


        } else if(coreI.FleetType() == Fleet_Type.Mixed_Fleet) {

            // Each telematics entry is added once: by driver ID if it has one, otherwise by
            // service ID; entries with both IDs empty are skipped. For example driver_id "" with
            // service_id "S1" adds S1 to the vehicle IDs.
            for(obj in coreI.GetCurrentTelematicsList()) {

                if(obj.driver_id.isNotEmpty()) {
                    selectedDriverIDs.add(obj.driver_id)
                    // The empty string passed here and the one in the vehicle branch determine
                    // which ID list UpdateVehicleList sorts the item into later.
                    filterDriversContainer.add(FilterDriver(obj.driver_id, "", obj.driver_id, obj.driver_name, obj.vehicle_registration, true))
                } else if(obj.service_id.isNotEmpty()) {
                    selectedVehicleIDs.add(obj.service_id)
                    filterDriversContainer.add(FilterDriver(obj.service_id, obj.service_id, "", obj.driver_name, obj.vehicle_registration, true))
                }

            }


        } else {
            // Vehicle Fleets
            for(v in coreI.GetCurrentVehicleList()) {

                // Vehicles without a service ID are left out of both the ID list and the list
                // items.
                if(v.service_id.isNotEmpty()) {
                    selectedVehicleIDs.add(v.service_id)
                    filterDriversContainer.add(FilterDriver(v.service_id, v.service_id, "", v.driver_name, v.vehicle_registration, true))
                }

            }
        }

        for(g in coreI.GetCurrentVehicleGroupList()) {
            // Group ids are numeric in the helper data and stored as strings so they can go
            // straight into selectedGroupIDs.
            filterVehicleGroupsContainer.add(FilterGroup(g.id.toString(), g.name, g.color, true))
        }

        CheckToggleStatus()
    }

    /**
     * The label tells what the toggle button will do next. For an empty list both checks return
     * true, so the no-items test makes it show select all rather than deselect all.
     */
    fun CheckToggleStatus() {
        if (NoListItemsAreSelected() || !AllListItemsAreSelected()) {
            // Set the 'Select All' text
            filterListToggle?.setText(R.string.select_all)
        } else {
            // set the 'Deselect All' text
            filterListToggle?.setText(R.string.deselect_all)
        }
    }

    /**
     * Always opens on the main menu, whatever page was open when the panel was last closed.
     */
    fun OpenFilter() {

        SelectView(0)

        // Show the filter
        filterView?.visibility = View.VISIBLE

    }

    /**
     * Must be called with a view whose layout contains all these ids before any other method here
     * is used, because the rest only reach the views through these fields.
     */
    fun SetUpFilter(view : View) {

        filterView = view.findViewById(R.id.filter_layout)
        filterListView = view.findViewById(R.id.filter_list)
        filterDateRangeView = view.findViewById(R.id.filter_dates)
        filterMainMenuView = view.findViewById(R.id.filter_menu)

        filterDateRange = view.findViewById(R.id.filter_date_range)
        filterIndividualVehicles = view.findViewById(R.id.filter_individual_vehicles)

        filterVehicleGroups = view.findViewById(R.id.filter_vehicle_groups)
        filterDriverGroups = view.findViewById(R.id.filter_driver_groups)

        filterAllVehicles = view.findViewById(R.id.filter_all_vehicles)

        filterToday = view.findViewById(R.id.filter_dates_today)
        filterYesterday = view.findViewById(R.id.filter_dates_yesterday)
        filterSevenDays = view.findViewById(R.id.filter_dates_7_days)
        filterThirtyDays = view.findViewById(R.id.filter_dates_30_days)

        filterTodayText = view.findViewById(R.id.filter_dates_today_text)
        filterYesterdayText = view.findViewById(R.id.filter_dates_yesterday_text)
        filterSevenDaysText = view.findViewById(R.id.filter_dates_7_days_text)
        filterThirtyDaysText = view.findViewById(R.id.filter_dates_30_days_text)

        filterDateCancel = view.findViewById(R.id.filter_date_cancel)
        filterDateGo = view.findViewById(R.id.filter_date_go)

        filterList = view.findViewById(R.id.filter_listview)

        filterListTitle = view.findViewById(R.id.filter_list_title)
        filterSearchView = view.findViewById(R.id.filter_search_view)
        filterListClear = view.findViewById(R.id.filter_list_unselect)
        filterListToggle = view.findViewById(R.id.filter_list_toggle)
        filterListCancel = view.findViewById(R.id.filter_list_cancel)
        filterListUpdate = view.findViewById(R.id.filter_list_update)

        // Tapping the dimmed backdrop closes the panel and restores the previous adapter type.
        filterView?.setOnClickListener { CloseFilterFromOutside() }

        // Empty listeners make the inner pages clickable, so taps on them are consumed there and
        // do not fall through to the backdrop's close listener.
        filterListView?.setOnClickListener {  }
        filterDateRangeView?.setOnClickListener { }
        filterMainMenuView?.setOnClickListener { }

        // Page codes passed to SelectView: 1 is the date page; 2, 3 and 4 all open the shared list
        // page, and PrePopulateSelectedList decides what it shows.
        filterDateRange?.setOnClickListener { SelectView(1) }
        filterIndividualVehicles?.setOnClickListener { SelectView(2) }
        filterVehicleGroups?.setOnClickListener { SelectView(3) }
        filterDriverGroups?.setOnClickListener {  SelectView(4) }
        filterAllVehicles?.setOnClickListener { SelectAllVehicles() }

        // Date ranges: 11 = today, 12 = yesterday, 13 = seven days, 14 = thirty days
        filterToday?.setOnClickListener { SelectDateRange(11) }
        filterYesterday?.setOnClickListener { SelectDateRange(12) }
        filterSevenDays?.setOnClickListener { SelectDateRange(13) }
        filterThirtyDays?.setOnClickListener { SelectDateRange(14) }

        filterDateCancel?.setOnClickListener { CloseSubMenu() }
        filterDateGo?.setOnClickListener { UpdateWithSelectedDate() }

        // The getter builds a new listener object on each access; it is read only here.
        filterList?.onItemClickListener = listClickListener

        filterListTitle?.setOnClickListener {  }

        filterListClear?.setOnClickListener { ToggleAllListItems(false) }
        // With at least one item unselected the button selects all, otherwise it clears all,
        // matching the label set by CheckToggleStatus.
        filterListToggle?.setOnClickListener { ToggleAllListItems(!AllListItemsAreSelected()) }
        filterListCancel?.setOnClickListener { CloseSubMenu() }
        filterListUpdate?.setOnClickListener { UpdateWithSelectedItems() }

        SetUpSearchView()

        // Runs last so the panel starts hidden with the menu ready, whatever the layout's initial
        // visibility.
        InitialiseFilter()
    }

    /**
     * Shortcut from the main menu: switches to the vehicle type, marks every item selected, puts
     * all of them in the search list and applies straight away without showing the list page.
     */
    fun SelectAllVehicles() {

        InitialiseFilter()

        currentlySelectedAdapter = FilterTypes.Show_Vehicles

        filterSearchDriversContainer = ArrayList()

        for (driver in filterDriversContainer) {
            driver.selected = true
            filterSearchDriversContainer.add(driver)
        }

        UpdateWithSelectedItems()

    }

    /**
     * Changes every item of the full container for the current type, including items hidden by the
     * current search.
     */
    fun ToggleAllListItems(selected: Boolean) {

        if (currentlySelectedAdapter == FilterTypes.Show_Vehicles) {
            for (driver in filterDriversContainer) {
                driver.selected = selected
            }
            (filterList?.adapter as SelectVehicleFilterAdapter).notifyDataSetChanged()
        } else if (currentlySelectedAdapter == FilterTypes.Show_Vehicle_Groups) {
            for (group in filterVehicleGroupsContainer) {
                group.selected = selected
            }
            (filterList?.adapter as SelectGroupFilterAdapter).notifyDataSetChanged()
        } else if (currentlySelectedAdapter == FilterTypes.Show_Driver_Groups) {
            for (group in filterTelematicsGroupsContainer) {
                group.selected = selected
            }
            (filterList?.adapter as SelectGroupFilterAdapter).notifyDataSetChanged()
        }

        CheckToggleStatus()

    }

    /**
     * Returns true for an empty list and for an adapter type outside the three list types, since
     * no item can fail the check.
     */
    fun AllListItemsAreSelected() : Boolean {

        if (currentlySelectedAdapter == FilterTypes.Show_Vehicles) {
            for(driver in filterDriversContainer) {
                if(!driver.selected) {
                    return false
                }
            }
        } else if (currentlySelectedAdapter == FilterTypes.Show_Vehicle_Groups) {
            for(group in filterVehicleGroupsContainer) {
                if(!group.selected) {
                    return false
                }
            }
        } else if (currentlySelectedAdapter == FilterTypes.Show_Driver_Groups) {
            for(group in filterTelematicsGroupsContainer) {
                if(!group.selected) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Likewise true for an empty list or another adapter type, so both checks can be true
     * together.
     */
    fun NoListItemsAreSelected() : Boolean {

        if (currentlySelectedAdapter == FilterTypes.Show_Vehicles) {
            for(driver in filterDriversContainer) {
                if(driver.selected) {
                    return false
                }
            }
        } else if (currentlySelectedAdapter == FilterTypes.Show_Vehicle_Groups) {
            for(group in filterVehicleGroupsContainer) {
                if(group.selected) {
                    return false
                }
            }
        } else if (currentlySelectedAdapter == FilterTypes.Show_Driver_Groups) {
            for(group in filterTelematicsGroupsContainer) {
                if(group.selected) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Flips the tapped item's flag in place; when the list shows a search list, the full container
     * sees the change too because both hold the same objects.
     */
    val listClickListener: AdapterView.OnItemClickListener
        get() = AdapterView.OnItemClickListener { parent, _, position, _ ->

            if (currentlySelectedAdapter == FilterTypes.Show_Vehicles) {
                val driver = parent?.getItemAtPosition(position) as FilterDriver
                driver.selected = !driver.selected
                (filterList?.adapter as SelectVehicleFilterAdapter).notifyDataSetChanged()
            } else if (currentlySelectedAdapter == FilterTypes.Show_Vehicle_Groups) {
                val group = parent?.getItemAtPosition(position) as FilterGroup
                group.selected = !group.selected
                (filterList?.adapter as SelectGroupFilterAdapter).notifyDataSetChanged()
            } else if (currentlySelectedAdapter == FilterTypes.Show_Driver_Groups) {
                val group = parent?.getItemAtPosition(position) as FilterGroup
                group.selected = !group.selected
                (filterList?.adapter as SelectGroupFilterAdapter).notifyDataSetChanged()
            }

            CheckToggleStatus()
        }

    /**
     * Every text change rebuilds the list; returning false from both callbacks leaves the
     * SearchView's default handling in place.
     */
    fun SetUpSearchView()
    {
        // Expands the search field on any tap of the view, not only on the search icon.
        filterSearchView?.setOnClickListener { filterSearchView?.setIconified(false) }

        filterSearchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
               // when search text submitted do nothing
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                UpdateList()
                return false
            }
        })
    }

    /**
     * Hides all three pages first, so only the chosen page is visible afterwards.
     */
    fun SelectView(viewToShow : Int) {

        CloseAllViews()

        // Set before UpdateList runs, because UpdateList passes it to both populate callbacks.
        currentView = viewToShow

        when (viewToShow) {
            0 -> {
                filterMainMenuView?.visibility= View.VISIBLE
            }
            1 -> {
                HighlightCurrentDate()
                filterDateRangeView?.visibility= View.VISIBLE
            }
            else -> {
                // This code is shared by all views that use the filter list - if the view needs updating in any way before its viewed, update here

                // Clear the search view
                filterSearchView?.setQuery("", false)
                // Runs with the query just cleared, so every item of the current type is shown and
                // marked selected.
                UpdateList()

                CheckToggleStatus()

                filterListView?.visibility= View.VISIBLE

            }
        }

    }

    fun CloseAllViews() {

        filterListView?.visibility= View.GONE
        filterDateRangeView?.visibility= View.GONE
        filterMainMenuView?.visibility= View.GONE


    }

    /**
     * Each call re-derives selection from the search text: matches become selected and non-matches
     * unselected, so taps made before a text change are overwritten.
     */
    fun UpdateList() {

        val searchString = filterSearchView?.query.toString()

        // Recorded before PrePopulateSelectedList may change the current type, giving the cancel
        // paths a value to restore.
        previousSelectedAdapter = currentlySelectedAdapter

        PrePopulateSelectedList(currentView)

        if (currentlySelectedAdapter == FilterTypes.Show_Vehicles) {

            LoggingService.sharedService.Log("Showing Vehics")

            filterSearchDriversContainer = ArrayList()

            for (driver in filterDriversContainer) {
                LoggingService.sharedService.Log("Searching for ' " + searchString + " ' in " + driver.driverName + " and " + driver.registration)

                // Case-insensitive substring match on name or registration; for example the search
                // "ab" matches registration "XAB12" and selects it.
                if (searchString.isEmpty() || driver.driverName.contains(searchString, true) || driver.registration.contains(searchString, true)) {
                    driver.selected = true
                    filterSearchDriversContainer.add(driver)
                } else {
                    driver.selected = false
                }

            }

        } else if (currentlySelectedAdapter == FilterTypes.Show_Vehicle_Groups) {

            LoggingService.sharedService.Log("Showing Groups: " + filterVehicleGroupsContainer.size)

            filterSearchVehicleGroupsContainer = ArrayList()

            for (group in filterVehicleGroupsContainer) {
                LoggingService.sharedService.Log("Item: " + group.groupName)

                // Groups match only on their name.
                if (searchString.isEmpty() || group.groupName.contains(searchString, true)) {
                    group.selected = true
                    filterSearchVehicleGroupsContainer.add(group)
                } else {
                    group.selected = false
                }

            }

        } else if (currentlySelectedAdapter == FilterTypes.Show_Driver_Groups) {

            LoggingService.sharedService.Log("Showing Driver groups")

            filterSearchTelematicsGroupsContainer = ArrayList()

            for (group in filterTelematicsGroupsContainer) {

                if (searchString.isEmpty() || group.groupName.contains(searchString, true)) {
                    group.selected = true
                    filterSearchTelematicsGroupsContainer.add(group)
                } else {
                    group.selected = false
                }

            }

        }


        PopulateSelectedList(currentView)
    }

    /**
     * Resets all four rows to the unselected look, then highlights at most one; a value outside 11
     * to 14 leaves all four unselected.
     */
    fun SetDateBackground() {

        filterToday?.setBackgroundResource(R.color.filter_unselected)
        filterYesterday?.setBackgroundResource(R.color.filter_unselected)
        filterSevenDays?.setBackgroundResource(R.color.filter_unselected)
        filterThirtyDays?.setBackgroundResource(R.color.filter_unselected)

        filterTodayText?.setTextColor(unselectedTextColour)
        filterYesterdayText?.setTextColor(unselectedTextColour)
        filterSevenDaysText?.setTextColor(unselectedTextColour)
        filterThirtyDaysText?.setTextColor(unselectedTextColour)


        // when(true) takes the first branch whose condition is true, acting as an if/else chain on
        // the date code.
        when (true) {
            (selectedDateRange == 11) -> {
                filterToday?.setBackgroundResource(R.color.filter_selected)
                filterTodayText?.setTextColor(selectedTextColour)
            }
            (selectedDateRange == 12) -> {
                filterYesterday?.setBackgroundResource(R.color.filter_selected)
                filterYesterdayText?.setTextColor(selectedTextColour)
            }
            (selectedDateRange == 13) -> {
                filterSevenDays?.setBackgroundResource(R.color.filter_selected)
                filterSevenDaysText?.setTextColor(selectedTextColour)
            }
            (selectedDateRange == 14) -> {
                filterThirtyDays?.setBackgroundResource(R.color.filter_selected)
                filterThirtyDaysText?.setTextColor(selectedTextColour)
            }
            else -> {}
        }

    }

    fun HighlightCurrentDate() {
        // Starts from the date range stored in the performance helper, so the page reflects the
        // range currently applied.
        selectedDateRange = vPerformanceI.currentDateRange
        // Fall back to seven days unless a range from 11 to 14 is set
        if (selectedDateRange < 11 || selectedDateRange > 14) {
            // For example a stored value of 0 highlights the seven day row.
            selectedDateRange = 13
        }
        SetDateBackground()
    }

    fun SelectDateRange(dateRangeToSelect: Int)

    fun UpdateWithSelectedItems()

    fun UpdateWithSelectedDate();

    /**
     * Derives the ID lists from the item flags; an item with a driver ID counts only as a driver,
     * and items with neither ID are ignored.
     */
    fun UpdateVehicleList() {
        selectedDriverIDs.clear()
        selectedVehicleIDs.clear()

        for (driver in filterDriversContainer) {
            if (driver.selected) {
                if(driver.driverID.isNotEmpty()) {
                    selectedDriverIDs.add(driver.driverID)
                } else if(driver.serviceID.isNotEmpty()) {
                    selectedVehicleIDs.add(driver.serviceID)
                }
            }
        }
    }

    /**
     * Rebuilds the group IDs from the vehicle group container alone.
     */
    fun UpdateVehicleGroupList() {
        selectedGroupIDs.clear()

        for (group in filterVehicleGroupsContainer) {
            if (group.selected) {
                selectedGroupIDs.add(group.groupID)
            }
        }
    }
}
