/*
 * onResume first draws the vehicles already held, then asks for fresh positions. When the vehicle
 * load is done, PostVehicleCall rebuilds the filter lists, redraws, and posts refreshCall on a
 * main-looper handler. onPause removes that post, so polling runs only while the fragment is
 * resumed. Each redraw rebuilds the markers map that ties a tapped marker to its vehicle. The
 * filter sets each vehicle's visible flag and then redraws.
 */
package com.ixlavio.kinesis.views.fragments

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.FilterTypes
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.helpermethods.getSectionFromSize
import com.ixlavio.kinesis.helpermethods.getSizeFromSection
import com.ixlavio.kinesis.interfaces.FilterInterface
import com.ixlavio.kinesis.models.DriverMarker
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.filtercontainers.FilterGroup
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectGroupFilterAdapter
import com.ixlavio.kinesis.views.adapters.SelectVehicleFilterAdapter

/**
 * The live map of the fleet on the Google map (Old_Live_Map): a marker where each shown vehicle of
 * the chosen customer is (or one per cluster when the options cluster), fetched again every refresh
 * time, with the filter over it. Tapping a vehicle selects it for street view and ETA.
 */
class TraditionalLiveMapFragment : BaseMapFragment(), FilterInterface {

    /**
     * Views the FilterInterface code works with. They start null and are always used here through
     * safe calls.
     */
    override var filterView: LinearLayout? = null
    override var filterListView: LinearLayout? = null
    override var filterDateRangeView: LinearLayout? = null
    override var filterMainMenuView: LinearLayout? = null
    override var filterDateRange: LinearLayout? = null
    override var filterIndividualVehicles: LinearLayout? = null
    override var filterVehicleGroups: LinearLayout? = null
    override var filterDriverGroups: LinearLayout? = null
    override var filterAllVehicles: LinearLayout? = null
    override var filterToday: LinearLayout? = null
    override var filterYesterday: LinearLayout? = null
    override var filterSevenDays: LinearLayout? = null
    override var filterThirtyDays: LinearLayout? = null
    override var filterTodayText: TextView? = null
    override var filterYesterdayText: TextView? = null
    override var filterSevenDaysText: TextView? = null
    override var filterThirtyDaysText: TextView? = null
    override var filterDateCancel: TextView? = null
    override var filterDateGo: TextView? = null
    override var filterList: ListView? = null
    override var filterListTitle: TextView? = null
    override var filterSearchView: SearchView? = null
    override var filterListClear: TextView? = null
    override var filterListToggle: TextView? = null
    override var filterListCancel: TextView? = null
    override var filterListUpdate: TextView? = null
    override var unselectedTextColour = Color.BLACK
    override var selectedTextColour = Color.WHITE
    /**
     * Starts at 13. SelectDateRange overwrites it, and UpdateWithSelectedDate passes it on.
     */
    override var selectedDateRange = 13
    /**
     * currentlySelectedAdapter picks both the adapter in PopulateSelectedList and the visibility
     * rule in UpdateWithSelectedItems.
     */
    override var previousSelectedAdapter = FilterTypes.Show_Vehicles
    override var currentlySelectedAdapter = FilterTypes.Show_Vehicles
    /**
     * ID lists read by UpdateWithSelectedItems after UpdateVehicleList and UpdateVehicleGroupList
     * have run.
     */
    override var selectedVehicleIDs = ArrayList<String>()
    override var selectedGroupIDs = ArrayList<String>()
    override var selectedDriverIDs = ArrayList<String>()
    override var filterDriversContainer = ArrayList<FilterDriver>()
    override var filterSearchDriversContainer = ArrayList<FilterDriver>()
    override var filterVehicleGroupsContainer = ArrayList<FilterGroup>()
    /**
     * Holds the driver groups. PostVehicleCall appends one FilterGroup, marked selected, for each
     * current driver group.
     */
    override var filterTelematicsGroupsContainer = ArrayList<FilterGroup>()
    override var filterSearchVehicleGroupsContainer = ArrayList<FilterGroup>()
    override var filterSearchTelematicsGroupsContainer = ArrayList<FilterGroup>()
    override var currentView = 0
    override var vehicles = ArrayList<String>()
    override var vehicleGroups = ArrayList<String>()
    override var driverGroups = ArrayList<String>()

    private var vehiclePanel: View? = null
    private var vehicleName: TextView? = null
    /**
     * Has entries only for markers that show a single vehicle. A cluster marker has no entry, so
     * tapping it selects nothing.
     */
    private val markers = HashMap<Marker, VehicleModel>()
    /**
     * The handler runs on the main looper, so refreshes run on the UI thread. refreshCall is the
     * one Runnable that is posted and removed, so removeCallbacks finds it by identity.
     */
    private val refresh = Handler(Looper.getMainLooper())
    private val refreshCall = Runnable { CallNetworkPositions() }

    /**
     * getMapAsync(this) hands the map callback to this fragment's base class. mapView stays null
     * until the map arrives, and until then ShowFleet returns at once.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_live_map, container, false)
        val map = SupportMapFragment()
        childFragmentManager.beginTransaction().replace(R.id.live_map, map).commit()
        map.getMapAsync(this)

        SetUpFilter(rootView)
        vehiclePanel = rootView.findViewById(R.id.live_map_vehicle)
        vehicleName = rootView.findViewById(R.id.live_map_vehicle_name)
        rootView.findViewById<View>(R.id.live_map_filter).setOnClickListener { OpenFilter() }
        rootView.findViewById<View>(R.id.live_map_select_vehicles).setOnClickListener { NavigateTo(Fragments.Select_Vehicles) }
        rootView.findViewById<View>(R.id.live_map_options).setOnClickListener { NavigateTo(Fragments.Live_Map_Options) }
        rootView.findViewById<View>(R.id.live_map_street_view).setOnClickListener { NavigateTo(Fragments.Street_View) }
        rootView.findViewById<View>(R.id.live_map_eta).setOnClickListener { NavigateTo(Fragments.ETA) }
        return rootView
    }

    override fun CompleteMapReady() {
        // Returning true consumes every marker tap, cluster taps included, so the map's default
        // camera move and info window never happen.
        mapView?.setOnMarkerClickListener { marker ->
            markers[marker]?.let { SelectVehicle(it) }
            true
        }
        ShowFleet()
    }

    /**
     * The vehicle panel is hidden again and the held vehicles are drawn at once, before fresh
     * positions are fetched.
     */
    override fun onResume() {
        super.onResume()
        vehiclePanel?.visibility = View.GONE
        ShowFleet()
        CallNetworkPositions()
    }

    override fun onPause() {
        super.onPause()
        // This stops the pending refresh. PostVehicleCall also schedules only while isResumed, so
        // a load that finishes after a pause does not restart polling.
        refresh.removeCallbacks(refreshCall)
    }

    /** The vehicle load is done: the filter and the markers follow it, and the next refresh is set. */
    override fun PostVehicleCall() {
        stopSpinner()
        // runOnUiThread runs at once on the UI thread and posts otherwise. If mActivity is null,
        // nothing in the block runs, and no further refresh gets scheduled.
        mActivity?.runOnUiThread {
            AssembleFilterItems()
            for (g in core.GetCurrentDriverGroupsCloned()) {
                filterTelematicsGroupsContainer.add(FilterGroup(g.id, g.name, g.color, true))
            }
            ShowFleet()
            // Refresh_Time is in seconds, so 30 gives a delay of 30000 ms. Zero or less falls back
            // to Constants.DEFAULT_REFRESH_TIME, passed straight as milliseconds.
            val seconds = settings.readInt(SettingsKeys.Refresh_Time)
            // Removing first keeps at most one refresh pending when loads overlap.
            refresh.removeCallbacks(refreshCall)
            if (isResumed) refresh.postDelayed(refreshCall, if (seconds > 0) seconds * 1000L else Constants.DEFAULT_REFRESH_TIME.toLong())
        }
    }

    /**
     * Draws the shown vehicles with the map type and traffic of the options; with clustering on,
     * vehicles within the cluster size (dp) of each other at the current zoom share one marker.
     * The camera fits the fleet while core asks for it.
     */
    fun ShowFleet() {
        val map = mapView ?: return
        // clear() removes every marker, so the markers map is emptied too; its old keys would no
        // longer be on the map.
        map.clear()
        markers.clear()
        map.mapType = settings.readInt(SettingsKeys.Map_Type, 1)
        map.isTrafficEnabled = settings.readBoolean(SettingsKeys.Show_Traffic)
        val shown = core.GetVehiclesToShow()
        // With nothing to show, the map stays cleared and the camera stays put. Building an empty
        // LatLngBounds.Builder would throw.
        if (shown.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        val groups = if (settings.readBoolean(SettingsKeys.Should_Cluster)) {
            val algorithm = NonHierarchicalDistanceBasedAlgorithm<DriverMarker>()
            // The stored size passes through getSectionFromSize and then getSizeFromSection, so 50
            // stays 50 and a value not in the options list becomes the first size.
            algorithm.maxDistanceBetweenClusteredItems = getSizeFromSection(getSectionFromSize(settings.readInt(SettingsKeys.Cluster_Size)))
            algorithm.addItems(shown.map { DriverMarker(it.lat, it.lon, it) })
            // Clusters are worked out for the camera zoom at the moment ShowFleet runs. Each
            // cluster becomes a (position, vehicles) pair, the same shape the unclustered branch
            // makes.
            algorithm.getClusters(map.cameraPosition.zoom).map { c -> c.position to c.items.map { it.vehicle } }
        } else shown.map { LatLng(it.lat, it.lon) to listOf(it) }
        for ((position, vehicles) in groups) {
            // Several vehicles get the group icon. A single vehicle's icon follows its ignition,
            // compared with VEHICLE_IGNITION_YES ignoring case; any other value, empty included,
            // shows stopped.
            val icon = when {
                vehicles.size > 1 -> R.drawable.vehiclegroup
                Constants.VEHICLE_IGNITION_YES.equals(vehicles[0].ignition, true) -> R.drawable.van
                else -> R.drawable.stopped
            }
            val marker = map.addMarker(MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(icon)))
            // If addMarker returns null the vehicle cannot be tapped, but its position still
            // counts toward the bounds.
            if (vehicles.size == 1 && marker != null) markers[marker] = vehicles[0]
            bounds.include(position)
        }
        // zoomMapToFleet refits the camera on every redraw. redisplayFleet asks for one refit and
        // is reset here. The padding of 100 is in pixels.
        if (core.zoomMapToFleet || core.redisplayFleet) {
            core.redisplayFleet = false
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
        }
    }

    /** The tapped vehicle becomes the current one (for street view and ETA) and its panel shows. */
    private fun SelectVehicle(vehicle: VehicleModel) {
        core.SetCurrentVehicle(vehicle)
        // selectedTelematic is the first telematics entry with the same service_id, or null when
        // none matches.
        mActivity?.selectedTelematic = core.GetCurrentTelematicsList().firstOrNull { it.service_id == vehicle.service_id }
        vehicleName?.text = if (settings.readBoolean(SettingsKeys.Using_Registration_Number)) vehicle.vehicle_registration else vehicle.driver_name
        vehiclePanel?.visibility = View.VISIBLE
    }

    /**
     * 3 and 4 pick the group lists; any other value picks individual vehicles. The title follows
     * the same mapping.
     */
    override fun PrePopulateSelectedList(viewToShow: Int) {
        currentlySelectedAdapter = when (viewToShow) {
            3 -> FilterTypes.Show_Vehicle_Groups
            4 -> FilterTypes.Show_Driver_Groups
            else -> FilterTypes.Show_Vehicles
        }
        filterListTitle?.setText(when (viewToShow) {
            3 -> R.string.filter_vehicle_groups
            4 -> R.string.filter_driver_groups
            else -> R.string.individual_vehicles
        })
    }

    /**
     * Builds a new adapter over the Search containers on each call. viewToShow is not read; the
     * choice comes from currentlySelectedAdapter. Without an activity nothing changes.
     */
    override fun PopulateSelectedList(viewToShow: Int) {
        val activity = mActivity ?: return
        // This when has no else, so it covers every FilterTypes value. A new value needs a branch
        // here and in UpdateWithSelectedItems.
        filterList?.adapter = when (currentlySelectedAdapter) {
            FilterTypes.Show_Vehicles -> SelectVehicleFilterAdapter(activity, filterSearchDriversContainer)
            FilterTypes.Show_Vehicle_Groups -> SelectGroupFilterAdapter(activity, filterSearchVehicleGroupsContainer)
            FilterTypes.Show_Driver_Groups -> SelectGroupFilterAdapter(activity, filterSearchTelematicsGroupsContainer)
        }
    }

    /**
     * Only records the choice and restyles the buttons; UpdateWithSelectedDate applies it.
     */
    override fun SelectDateRange(dateRangeToSelect: Int) {
        selectedDateRange = dateRangeToSelect
        SetDateBackground()
    }

    /**
     * The range goes to vPerformanceI; the live map itself is not redrawn.
     */
    override fun UpdateWithSelectedDate() {
        vPerformanceI.currentDateRange = selectedDateRange
        CloseFilter()
    }

    /** Shows only the vehicles the filter's list chose: by driver or service id, or by vehicle or driver group. */
    override fun UpdateWithSelectedItems() {
        UpdateVehicleList()
        UpdateVehicleGroupList()
        // Driver groups are taken from the selected flags of their FilterGroup entries, not from
        // an ID list.
        val driverGroupIDs = filterTelematicsGroupsContainer.filter { it.selected }.map { it.groupID }
        for (vehicle in coreI.GetCurrentVehicleList()) {
            // Every vehicle gets visible set, so one that matches no selection is hidden. For
            // example, with vehicle group A selected, device_groups [B, A] stays shown and [] is
            // hidden. In vehicle mode a match on either driver_id or service_id is enough.
            vehicle.visible = when (currentlySelectedAdapter) {
                FilterTypes.Show_Vehicles -> selectedDriverIDs.contains(vehicle.driver_id) || selectedVehicleIDs.contains(vehicle.service_id)
                FilterTypes.Show_Vehicle_Groups -> vehicle.device_groups.any { selectedGroupIDs.contains(it) }
                FilterTypes.Show_Driver_Groups -> vehicle.driver_groups.any { driverGroupIDs.contains(it) }
            }
        }
        // Makes ShowFleet refit the camera once, to the newly shown vehicles.
        core.redisplayFleet = true
        CloseFilter()
        ShowFleet()
    }

    companion object {
        /**
         * The screen is set both as fragmentID and as the "index" argument. The argument bundle
         * survives re-creation of the fragment; the field is set only on this instance.
         */
        fun newInstance(index: Fragments): TraditionalLiveMapFragment {
            val f = TraditionalLiveMapFragment()
            f.fragmentID = index

            val args = Bundle()
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }
}
